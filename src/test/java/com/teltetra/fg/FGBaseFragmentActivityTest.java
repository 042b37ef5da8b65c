/*
 * Tests the per-tab fragment stacks of FGBaseFragmentActivity. Tabs builds a FragmentTabHost with
 * two foot views and two root fragment classes and passes them to init. Fragments are pushed into
 * the CONTENT container with toNextFragment and popped with popBackStack. Each push or pop is
 * followed by draining the main looper, so posted fragment transactions finish before the asserts.
 */
package com.teltetra.fg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FGBaseFragmentActivityTest {
    /**
     * The container id is given both to tabHost.setup and to toNextFragment, so root and pushed
     * fragments share one container.
     */
    static final int CONTENT = 1001;

    /** A screen with two tabs and a foot view each, as a user's layout would give it. */
    public static class Tabs extends FGBaseFragmentActivity {
        FragmentTabHost tabHost;
        final ArrayList<View> feet = new ArrayList<>();

        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            tabHost = new FragmentTabHost(this);
            setContentView(tabHost);
            // FragmentTabHost must be set up before init adds tabs to it, or adding a tab fails.
            tabHost.setup(this, getSupportFragmentManager(), CONTENT);
            feet.add(new View(this));
            feet.add(new View(this));
            init(tabHost, feet, new Class[]{Page.class, Other.class});
        }
    }

    public static class Page extends FGBaseFragment {
        int requestCode;
        /**
         * -1 means onCreateAnimation was never called; a push sets it to the enter animation id,
         * or 0 when no custom animation is set.
         */
        int nextAnim = -1;

        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new View(getActivity());
        }

        /**
         * Returns null so no animation runs in the test; only the id passed in is kept.
         */
        public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
            this.nextAnim = nextAnim;
            return null;
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
        }
    }

    /**
     * An empty subclass used to show that popAllfragmentExceptOne matches the exact class, not
     * instanceof.
     */
    public static class PageSub extends Page {
    }

    public static class Other extends Page {
    }

    private ActivityController<Tabs> controller;
    private Tabs tabs;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(Tabs.class).setup();
        tabs = controller.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void push(FGBaseFragment fragment) {
        tabs.toNextFragment(fragment, CONTENT);
        idle();
    }

    @Test
    public void initMakesATabPerFragmentAndTheFootViewsSwitchThem() {
        // Tab tags are expected as "tab" plus the 1-based tab position.
        assertEquals("tab1", tabs.getTabTagList()[0]);
        assertEquals("tab2", tabs.getTabTagList()[1]);
        assertTrue(tabs.getTopFragment() instanceof Page);

        // Selecting foot 1 must switch to tab2 and mark only that foot as selected.
        tabs.setFootBtnSelect(1);
        idle();
        assertEquals("tab2", tabs.tabHost.getCurrentTabTag());
        assertTrue(tabs.feet.get(1).isSelected());
        assertFalse(tabs.feet.get(0).isSelected());
        assertTrue(tabs.getTopFragment() instanceof Other);
    }

    @Test
    public void nextFragmentsStackOnTheTabAndPoppingReturnsResults() {
        Page root = (Page) tabs.getTopFragment();
        Page first = new Page();
        push(first);
        assertSame(first, tabs.getTopFragment());
        assertTrue(first.isAdded());

        Page second = new Page();
        Bundle bundle = new Bundle();
        bundle.putString("k", "v");
        tabs.toNextFragment(second, CONTENT, bundle);
        idle();
        assertSame(second, tabs.getTopFragment());
        assertEquals("v", second.getArguments().getString("k"));

        // Without arguments, popBackStack removes only the top fragment, so first is on top again.
        tabs.popBackStack();
        idle();
        assertSame(first, tabs.getTopFragment());
        assertFalse(second.isAdded());

        // This pop passes requestCode 7 to the fragment it reveals through onActivityResult;
        // activityResultListener then sends 9 to the current top fragment.
        tabs.popBackStack(7, 1, null);
        idle();
        assertSame(root, tabs.getTopFragment());
        assertEquals(7, root.requestCode);
        tabs.activityResultListener(9, 1, null);
        assertEquals(9, root.requestCode);
    }

    @Test
    public void popAllExceptOneStopsAtThatExactClassAndCustomAnimationsApply() {
        Page keep = new Page();
        push(keep);
        // No custom animations have been set yet, so the enter id passed is 0.
        assertEquals(0, keep.nextAnim);
        tabs.setCustomAnim(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
        PageSub sub = new PageSub();
        push(sub);
        assertEquals(android.R.anim.fade_in, sub.nextAnim);
        push(new Other());

        // Tab 0 now holds keep (Page), sub (PageSub) and an Other, in that order. Popping
        // everything except Page removes Other and also PageSub, leaving keep, with 1 entry in the
        // stack and 1 on the back stack.
        FragmentStack stack = (FragmentStack) tabs.getFragmentStackArray().get(0);
        stack.popAllfragmentExceptOne(Page.class);
        idle();
        assertEquals(1, stack.getFragmentSize());
        assertSame(keep, tabs.getTopFragment());
        assertEquals(1, tabs.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void exceptionInitAndRecreationStartAnEmptyStackPerTab() {
        // With the array cleared, exceptionInit must rebuild it with one empty FragmentStack per
        // tab: 2 for the two tabs here.
        tabs.setFragmentStackArray(null);
        new Page().exceptionInit(tabs);
        assertEquals(2, tabs.getFragmentStackArray().size());
        assertEquals(0, ((FragmentStack) tabs.getFragmentStackArray().get(1)).getFragmentSize());
        push(new Page());
        // The root tab fragment is not counted in the stack, so one push gives size 1.
        assertEquals(1, ((FragmentStack) tabs.getFragmentStackArray().get(0)).getFragmentSize());
        // A recreated activity must start with no back stack entries.
        assertEquals(0, controller.recreate().get().getSupportFragmentManager().getBackStackEntryCount());
    }
}
