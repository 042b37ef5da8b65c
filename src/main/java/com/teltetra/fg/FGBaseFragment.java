package com.teltetra.fg;

import com.teltetra.WWBaseFragment;

import java.util.ArrayList;

/**
 * 在TabActivity上的Fragment派生类
 *
 *
 */
public class FGBaseFragment extends WWBaseFragment implements ICallListener {

    /**
     *
     * Fragment栈为空时重新初始化 FGBaseFragmentActivity 的Fragment栈
     * @param fragmentActivity
     */
    public void exceptionInit(FGBaseFragmentActivity fragmentActivity){
        // Builds one empty FragmentStack per tab tag, so init must already have set the tags. The
        // new stacks use the activity's FragmentManager, as init's do.
        if(fragmentActivity.getFragmentStackArray() == null){
            fragmentActivity.setFragmentStackArray(new ArrayList<FragmentStack>());
            for(int i = 0; i< fragmentActivity.getTabTagList().length; i++){
                FragmentStack fragmentStack = new FragmentStack();
                fragmentStack.setFragmentManager(fragmentActivity.getSupportFragmentManager());
                fragmentActivity.getFragmentStackArray().add(fragmentStack);
            }
        }
    }

    @Override
    public void call(int action, Object data) {

    }
}
