/*
 * Keeps the fragments pushed over one tab's root in push order and pairs every pop with a single
 * FragmentManager back-stack pop. setFragmentManager must be called before popping.
 */
package com.teltetra.fg;

import android.support.v4.app.FragmentManager;

import java.util.Stack;

/**
 * Fragment栈类
 *
 *
 */
public class FragmentStack {
    private Stack stack;
    private FragmentManager fragmentManager;

    public FragmentStack(){
        this.stack = new Stack();
    }

    public void setFragmentManager(FragmentManager fm){
        fragmentManager = fm;
    }

    public FragmentManager getFragmentManager(){
        return fragmentManager;
    }

    public void popfragment(FGBaseFragment fragment){
        if(fragment != null){
            // Removes the fragment by equality, then pops the manager's top back-stack entry,
            // whichever fragment that entry added.
            stack.remove(fragment);
            fragmentManager.popBackStack();
        }
    }

    public FGBaseFragment currentfragment(){
        // lastElement throws on an empty stack, so callers check getFragmentSize first.
        return (FGBaseFragment)stack.lastElement();
    }

    public void pushfragment(FGBaseFragment fragment){
        stack.add(fragment);
    }


    /**
     * Pops from the top until the top fragment's class equals cls exactly (subclasses do not
     * match); if no fragment matches, the stack ends up empty.
     */
    public void popAllfragmentExceptOne(Class cls){
        FGBaseFragment targetFragment;
        while (true){
            // 栈已空时停止，避免lastElement抛出异常
            if(stack.isEmpty()){
                break;
            }
            targetFragment = currentfragment();
            if(targetFragment == null){
                break;
            }else if(targetFragment.getClass().equals(cls)){
                break;
            }else{
                popfragment(targetFragment);
            }
        }
    }

    public int getFragmentSize(){
        return stack.size();
    }
}
