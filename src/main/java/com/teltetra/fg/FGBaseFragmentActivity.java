/*
 * Hosts tabbed fragments on a FragmentTabHost and keeps a FragmentStack for each tab, holding the
 * fragments pushed over that tab's root fragment. init must run first: it names the tabs "tab1" to
 * "tabN", creates one stack per class and adds a tab only for classes whose new instance is an
 * FGBaseFragment. toNextFragment adds a fragment to the current tab's stack and to the
 * FragmentManager back stack; popBackStack removes it from both and then resumes or notifies the
 * fragment now on top. getTopFragment returns the tab's root fragment, found by tag, while the
 * stack is empty, and otherwise the fragment pushed last.
 */
package com.teltetra.fg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.teltetra.WWBaseFragmentActivity;

import java.util.ArrayList;

/**
 * 用于封装底部按钮有效切换Fragment
 *
 */
public class FGBaseFragmentActivity extends WWBaseFragmentActivity implements ICallListener {

    private FragmentTabHost tabHost;
    /**
     * Index i must match tab i; each element is cast to View.
     */
    private ArrayList footViews;
    private String[] tabTags;
    private Class[] fragmentClasses;
    /**
     * When null, the default open transition is used; otherwise it holds the four values in
     * setCustomAnimations order.
     */
    private int[] customAnims;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Drops the saved fragment state before super.onCreate restores it, so the support
            // library does not recreate old fragment instances. The stacks here are not saved and
            // would no longer match them.
            savedInstanceState.remove("android:support:fragments");
        }
        // The saved fragment state is removed before super.onCreate would restore it, because the
        // stacks are rebuilt empty and would not match restored fragments.
        super.onCreate(savedInstanceState);
    }

    /**
     * 基础初始化
     *
     * @param tabHost
     * @param footViews
     * @param fragmentClasses
     */
    public void init(FragmentTabHost tabHost, ArrayList footViews, Class[] fragmentClasses) {
        this.tabHost = tabHost;
        this.footViews = footViews;
        this.fragmentClasses = fragmentClasses;

        fragmentStackArray = new ArrayList();
        // The tags array is sized by the classes, so tag i, stack i and tab i share one index.
        tabTags = new String[this.fragmentClasses.length];

        try {
            for (int i = 0; i < fragmentClasses.length; i++) {
                // For example, i=0 gives "tab1" and i=2 gives "tab3".
                tabTags[i] = "tab" + (i + 1);


                //设置Fragment栈
                FragmentStack fragmentStack = new FragmentStack();
                fragmentStack.setFragmentManager(getSupportFragmentManager());
                fragmentStackArray.add(fragmentStack);

                // A new instance is made only for the type check. A class that fails it still gets
                // a tag and a stack, but no tab.
                if (fragmentClasses[i].newInstance() instanceof FGBaseFragment) {
                    tabHost.addTab(tabHost.newTabSpec(tabTags[i]).
                            setIndicator(new View(this)), fragmentClasses[i], null);
                }
            }


        } catch (InstantiationException e) {
            // An exception here ends the loop early, leaving later tags null and later classes
            // without a stack or tab.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fragment跳转
     *
     * @param fragment
     * @param contentId
     */
    public void toNextFragment(FGBaseFragment fragment, int contentId) {
        FGBaseFragment currentFragment = getTopFragment();
        // The covered fragment is paused by a direct call, because the transaction uses add and
        // leaves it in the container.
        currentFragment.onPause();
        int i = tabHost.getCurrentTab();

        FragmentStack fragmentStack = (FragmentStack) fragmentStackArray.get(i);
        FragmentTransaction fragmentTransaction = fragmentStack.getFragmentManager().beginTransaction();

        if(customAnims == null){
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        }else{
            fragmentTransaction.setCustomAnimations(customAnims[0],customAnims[1],customAnims[2],customAnims[3]);
        }


        // Pushed before the add, so currentfragment returns the new fragment.
        fragmentStack.pushfragment(fragment);
        fragmentTransaction.add(contentId, fragmentStack.currentfragment());
        // Each back-stack entry added here is undone by the fragmentManager.popBackStack call in
        // FragmentStack.popfragment.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Fragment跳转
     *
     * @param fragment
     * @param contentId
     */
    public void toNextFragment(FGBaseFragment fragment, int contentId,Bundle bundle) {
        FGBaseFragment currentFragment = getTopFragment();
        currentFragment.onPause();
        int i = tabHost.getCurrentTab();

        FragmentStack fragmentStack = (FragmentStack) fragmentStackArray.get(i);
        FragmentTransaction fragmentTransaction = fragmentStack.getFragmentManager().beginTransaction();

        if(customAnims == null){
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        }else{
            fragmentTransaction.setCustomAnimations(customAnims[0],customAnims[1],customAnims[2],customAnims[3]);
        }

        fragmentStack.pushfragment(fragment);
        // A null bundle leaves the fragment's existing arguments in place.
        if(bundle != null) {
            fragmentStack.currentfragment().setArguments(bundle);
        }
        fragmentTransaction.add(contentId, fragmentStack.currentfragment());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * 跳转回之前Fragment
     *
     */
    public void popBackStack() {
        int i  = tabHost.getCurrentTab();
        FragmentStack fragmentStack = (FragmentStack)fragmentStackArray.get(i);
        // An empty stack means the tab already shows its root, so nothing is popped, but the root
        // still gets onResume.
        if(fragmentStack.getFragmentSize() > 0){
            fragmentStack.popfragment(fragmentStack.currentfragment());
        }
        FGBaseFragment fragment = getTopFragment();
        if(fragment != null)
            fragment.onResume();
    }

    /**
     * 跳转回之前Fragment，并将结果传给之前Fragment的onActivityResult
     *
     */
    public void popBackStack(int requestCode, int resultCode, Intent data) {
        int i  = tabHost.getCurrentTab();
        FragmentStack fragmentStack = (FragmentStack)fragmentStackArray.get(i);
        if(fragmentStack.getFragmentSize() > 0){
            fragmentStack.popfragment(fragmentStack.currentfragment());
        }

        // The result goes straight to onActivityResult of the fragment that is now exposed, not
        // through the system.
        FGBaseFragment fragment = getTopFragment();
        if(fragment != null)
            fragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 监听子Activity回执Fragment
     *
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void activityResultListener(int requestCode, int resultCode, Intent data) {
        // Forwards an activity result to the current tab's top fragment, or its root when nothing
        // is pushed.
        FGBaseFragment fragment = getTopFragment();
        if(fragment != null)
            fragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获得当前最顶部的Fragment
     *
     * @return
     */
    public FGBaseFragment getTopFragment() {
        if(isTopFragment()){
            // The root fragment is found by the tag that init gave the tab, since the tab host
            // added it under that tag.
            return (FGBaseFragment) getSupportFragmentManager().findFragmentByTag(tabTags[tabHost.getCurrentTab()]);
        }else{
            return ((FragmentStack)fragmentStackArray.get(tabHost.getCurrentTab())).currentfragment();
        }
    }

    /**
     * 判断是否是最顶部的Fragment
     *
     * @return
     */
    public boolean isTopFragment(){
        // True when nothing has been pushed on the current tab's stack.
        return ((FragmentStack)fragmentStackArray.get(tabHost.getCurrentTab())).getFragmentSize() == 0;
    }

    /**
     * 设置底部按钮跳转页面以及底部切换效果
     * @param index
     */
    public void setFootBtnSelect(int index) {
        // Exactly one view is marked selected, and only the matching index switches the tab; an
        // index outside the list deselects every view and leaves the tab unchanged.
        for (int i = 0; i < footViews.size(); i++) {
            if (i == index) {
                ((View)footViews.get(i)).setSelected(true);
                tabHost.setCurrentTab(i);
            } else {
                ((View)footViews.get(i)).setSelected(false);
            }
        }
    }

    /**
     * 获取Tab标签列表
     * @return
     */
    public String[] getTabTagList(){
        return tabTags;
    }

    /**
     * Holds one FragmentStack per tab index; FGBaseFragment.exceptionInit rebuilds it when it is
     * null.
     */
    private ArrayList fragmentStackArray;

    /**
     * 获取Fragment栈
     *
     * @return
     */
    public ArrayList getFragmentStackArray() {
        return fragmentStackArray;
    }

    /**
     * 设置Fragment栈
     * @param fragmentStackArray
     */
    public void setFragmentStackArray(ArrayList fragmentStackArray) {
        this.fragmentStackArray = fragmentStackArray;
    }

    /**
     * 设置自定义动画
     *
     * @param enter
     * @param exit
     * @param popEnter
     * @param popExit
     */
    public void setCustomAnim(int enter, int exit, int popEnter, int popExit){
        // The order matches the arguments of setCustomAnimations: enter, exit, popEnter, popExit.
        customAnims = new int[]{enter,exit,popEnter,popExit};
    }

    /**
     * 回调函数
     *
     * @param action
     * @param data
     */
    @Override
    public void call(int action, Object data) {

    }
}
