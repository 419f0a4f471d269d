/*
 * Feeds a ViewPager from a list of SocialFragment wrappers: getItem hands FragmentPagerAdapter the
 * fragment each wrapper holds. Alongside, instantiateItem and destroyItem keep tagList, a record
 * with at most one MainFragmentTag per data type that holds the fragment tag FragmentPagerAdapter
 * uses for that page. getDataFragment looks up a type's index in that record. currentPager is a
 * plain slot that callers read, and only setCurrentPager changes it.
 */
package com.oblator.smartTws.main.adp;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.oblator.smartTws.HyLog;
import com.oblator.smartTws.main.tag.MainFragmentTag;
import com.oblator.smartTws.ui.social.SocialFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment切换加载的中间件
 */
public class FragmentViewPagerAdapter extends FragmentPagerAdapter {
    private final String TAG = FragmentViewPagerAdapter.class.getName();

    private List<MainFragmentTag> tagList = new ArrayList<>();
    private List<SocialFragment> fragmentList;
    private FragmentManager mFragmentManager;

    /**
     * The constructor overwrites this with 0, so callers see 0 until setCurrentPager is called.
     */
    private int currentPager = 0x259;//601

    public FragmentViewPagerAdapter(FragmentManager fm, List<SocialFragment> fragments) {
        super(fm);
        mFragmentManager = fm;
        fragmentList = fragments;
        currentPager = 0;
    }

    public Fragment getItem(int i) {
        // FragmentPagerAdapter calls getItem only when the FragmentManager holds no fragment under
        // the page's tag, so an existing fragment is reattached rather than built again.
        return this.fragmentList.get(i).getDataFragment();
    }

    public int getCount() {
        // A null list counts as zero pages, so the pager shows nothing instead of throwing.
        if (fragmentList == null) {
            return 0;
        }
        return fragmentList.size();
    }

    public int getCurrentPager() {
        return this.currentPager;
    }

    public void setCurrentPager(int i) {
        this.currentPager = i;
    }

    public Object instantiateItem(ViewGroup container, int i) {
        if (fragmentList != null && fragmentList.size() > 0) {
            // The tag is recorded before super.instantiateItem, whether the page's fragment is
            // newly added or reattached; i must be a valid index into fragmentList.
            HyLog.e(TAG, "instantiateItem 添加 fragment tag = " + makeFragmentName(container.getId(), i) + ",type = " + fragmentList.get(i).getDataType());
            addTag(new MainFragmentTag(fragmentList.get(i).getDataType(), makeFragmentName(container.getId(), i)));
        }
        return super.instantiateItem(container, i);
    }

    /**
     * Only the first tag per data type is kept: if type 3 is recorded for position 0, a later type
     * 3 at position 2 is ignored and the old name stays.
     */
    private void addTag(MainFragmentTag fragmentTag) {
        if (tagList != null) {
            boolean isNewClass = true;
            for (int i = 0; i < tagList.size(); i++) {
                if (tagList.get(i).getDataType() == fragmentTag.getDataType()) {
                    isNewClass = false;
                    break;
                }
            }
            if (isNewClass)
                tagList.add(fragmentTag);
        }
    }

    private String makeFragmentName(int viewId, int index) {
        // Same format FragmentPagerAdapter uses for its own fragment tags; for example, container
        // id 5 and index 2 give android:switcher:5:2.
        return "android:switcher:" + viewId + ":" + index;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (fragmentList != null && fragmentList.size() > 0) {
            HyLog.e(TAG, "instantiateItem 添加 fragment tag = " + makeFragmentName(container.getId(), position) + ",type = " + fragmentList.get(position).getDataType());
            removeTag(new MainFragmentTag(fragmentList.get(position).getDataType(), makeFragmentName(container.getId(), position)));
        }
        super.destroyItem(container, position, object);
    }

    /**
     * Matches by data type only, ignoring the tag name, and removes the first match; an absent
     * type leaves the list unchanged.
     */
    private void removeTag(MainFragmentTag fragmentTag) {
        int index = -1;
        if (tagList != null && tagList.size() > 0) {
            for (int i = 0; i < tagList.size(); i++) {
                if (tagList.get(i).getDataType() == fragmentTag.getDataType()) {
                    index = i;
                    break;
                }
            }
            if (index != -1)
                tagList.remove(index);
        }
    }

    /**
     * Returns the index in tagList, not the pager position, of the last entry with this type, or
     * -1; because addTag keeps one entry per type, that entry is the only match.
     */
    private int getDataFragment(int data) {
        int i = -1;
        if (tagList != null && tagList.size() > 0) {
            for (int n = 0; n < tagList.size(); n++) {
                if (data == tagList.get(n).getDataType()){
                    i = n;
                }
            }
        }
        return i;
    }

}
