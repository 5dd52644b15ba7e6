/*
 * Returns one shared fragment instance per index, created when the class loads: 0 gives FAQ, 1
 * gives chat, and any other index gives null.
 */
package com.renvanex.cs.ui;

public class FragmentSupport {
    public static final int FRAGMENT_LENGTH = 2;
    public final static int FRAGMENT_ID_FAQ = 0;
    public final static int FRAGMENT_ID_CSCHAT = 1;

    private static BaseFragment[] fragments = new BaseFragment[]{new FAQFragment(), new CSChatFragment()};

    public static BaseFragment getFragment(int index) {
        if (index < 0 || index >= FRAGMENT_LENGTH)
            return null;
        return fragments[index];
    }
}
