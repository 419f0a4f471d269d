/*
 * Builds a two-tab screen whose ViewPager holds the discovery page (type 701) and the product list
 * page (type 703). The view, tabs and pager are created once in onCreate and reused by
 * onCreateView. The adapter records, for each page type, the FragmentManager tag of the page's
 * fragment. It adds the entry in instantiateItem and drops it in destroyItem. This lets updateData
 * find a live page by its type and call its update hook.
 */
package com.oblator.smartTws.ui.social;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.oblator.smartTws.HyLog;
import com.oblator.smartTws.R;
import com.oblator.smartTws.ui.HyBaseMainFragment;
import com.oblator.smartTws.utils.ScreenUtil;
import com.oblator.smartTws.view.ScrollDisableViewPager;
import com.oblator.smartTws.view.SmoothTabLayout.SmoothTabLayout;

import java.util.ArrayList;
import java.util.List;

public class FragmentSocial extends HyBaseMainFragment {

    public static final String TAG = "FragmentSocial";
    private View view=null;
    private ScrollDisableViewPager main_social_viewpager;
    private SmoothTabLayout main_social_tab;
    private List<String> trainingTitleList = new ArrayList<>();
    private View v_status_bar;
    /**
     * Set to 701 here and reset to 701 each time an adapter is built.
     */
    private int currentPager = 701;

    public FragmentSocial() {
    }

    /**
     * Runs only from onCreate, inside the one-time inflate branch, so titles and tabs are added
     * once per fragment instance.
     */
    private void initView(){
        trainingTitleList.add(getString(R.string.hy_st_social_hot));
        trainingTitleList.add(getString(R.string.hy_st_social_product));

        // The order must match fragmentList, because getPageTitle reads this list by pager
        // position.
        for (String title : trainingTitleList) {
            main_social_tab.addTab(main_social_tab.newTab().setText(title));
        }

        List<SocialFragment> fragmentList = new ArrayList<>();

        // 701 and 703 are the type keys that the tag list and updateData use to find each page
        // later.
        SocialFragment userFragmet = new SocialFragment(new FragmentDiscovery(), 701);
        SocialFragment  prodctFragmet = new SocialFragment(new FragmentProductList(), 703);

        fragmentList.add(userFragmet);
        fragmentList.add(prodctFragmet);

        // The child fragment manager nests the pages inside this fragment, and updateData looks
        // the fragments up in that same manager.
        SocialViewPagerAdapter adapter = new SocialViewPagerAdapter(getChildFragmentManager(), fragmentList);

        main_social_viewpager.setAdapter(adapter);
        // With only two pages, this keeps both instantiated, so their WebViews are not destroyed
        // when the user swipes between them.
        main_social_viewpager.setOffscreenPageLimit(2);
        main_social_tab.setupWithViewPager(main_social_viewpager);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HyLog.e("FragmentSocial","FragmentSocial onCreate");
        if(view ==null){
            view = getActivity().getLayoutInflater().inflate(R.layout.fragment_ly_social,(ViewGroup) getActivity().findViewById(R.id.tab_main_viewpager),false);
            main_social_viewpager=(ScrollDisableViewPager) view.findViewById(R.id.main_social_viewpager);
            main_social_tab = (SmoothTabLayout)view.findViewById(R.id.main_social_tab);
            v_status_bar = (View)view.findViewById(R.id.v_status_bar);
            // Gives the spacer view the height of the system status bar.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.getStatusHeight(getActivity()));
            v_status_bar.setLayoutParams(layoutParams);

            initView();
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returns the same view on every call after detaching it from any earlier parent.
        ViewGroup unique_view = (ViewGroup)view.getParent();
        if(unique_view != null){
            unique_view.removeAllViewsInLayout();
        }

        return view;
    }


    /**
     * Pairs a page type with the FragmentManager tag under which that page's fragment was added.
     */
    public class FragmentTag {
        private int pagerType;
        private String fragmentTag;

        public FragmentTag(int pagerType, String fragmentTag) {
            setDataType(pagerType);
            setFragmentTag(fragmentTag);
        }
        private void setDataType(int pagerType)
        {
            this.pagerType = pagerType;
        }
        private void setFragmentTag(String fragmentTag)
        {
            this.fragmentTag = fragmentTag;
        }
        public int getDataType()
        {
            return pagerType;
        }
        public String getFragmentTag()
        {
            return fragmentTag;
        }
    }

    /**
     * Serves the wrapped page fragments and tracks their tags so callers can reach a live page by
     * its type.
     */
    public class SocialViewPagerAdapter extends FragmentPagerAdapter {

        private List<SocialFragment> fragmentList;
        private List<FragmentTag> tagList = new ArrayList<FragmentTag>();

        private FragmentManager mFragmentManager;

        public SocialViewPagerAdapter(FragmentManager fm, List<SocialFragment> fts) {
            super(fm);
            this.mFragmentManager = fm;
            this.fragmentList = fts;
            currentPager = 701;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when no fragment with this position's tag
            // exists yet.
            return fragmentList.get(position).getDataFragment();
        }
        @Override
        public int getCount() {
            return (null == fragmentList) ? 0 : fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return trainingTitleList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {//这个是将以前保存的数据清理掉,否则只会添加
            if ((null != fragmentList) && (fragmentList.size() > 0))
            {
                // The tag mirrors FragmentPagerAdapter's own naming of container id and position,
                // so findFragmentByTag can locate the page. For example, position 1 gives
                // "android:switcher:<id>:1".
                FragmentTag ft = new FragmentTag(fragmentList.get(position).getDataType(), makeFragmentName(container.getId(), position));
                removeTag(ft);
            }
            super.destroyItem(container, position, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if ((fragmentList != null) && (fragmentList.size() > 0))
            {
                FragmentTag ft = new FragmentTag(fragmentList.get(position).getDataType(), makeFragmentName(container.getId(), position));
                addTag(ft);
            }
            return super.instantiateItem(container, position);


        }

        /**
         * list refers to tagList itself, so removeAll clears every entry. Tags are added again
         * only as pages are instantiated again.
         */
        public void update(List<SocialFragment> itemList) {
            this.fragmentList = itemList;
            List<FragmentTag> list = tagList;
            list.removeAll(tagList);
            notifyDataSetChanged();
        }


        /**
         * Finds the stored tag for a page type, looks the fragment up under it and calls update.
         * It returns quietly if the type has no entry or no fragment has that tag. For example,
         * updateData(703) after the product page was instantiated reaches
         * FragmentProductList.update.
         */
        public void updateData(int pager)
        {

            int index = getDataFragment(pager);
            HyTrainingBaseFragment fragment = null;
            if (index != -1) {
                fragment = (HyTrainingBaseFragment)this.mFragmentManager.findFragmentByTag(tagList.get(index).getFragmentTag());
            }
            HyLog.e("update fragment = "+fragment);
            if (fragment == null)
                return;
            fragment.update();
        }
        /**
         * Linear scan that returns -1 when the type is absent. A later match would win, but addTag
         * keeps types unique.
         */
        private int getDataFragment(int pager)
        {
            int index = -1;
            if ((tagList != null) && (tagList.size() > 0))
            {
                for (int i=0; i < tagList.size(); i++)
                {
                    if (pager == tagList.get(i).getDataType())
                    {
                        index = i;
                    }
                }
            }
            return index;
        }
        private String makeFragmentName(int viewId, int position) {
            return "android:switcher:" + viewId + ":" + position;
        }

        /**
         * Adds the entry only if no entry with the same type exists; the tag string is not
         * compared.
         */
        private void addTag(FragmentTag ft)
        {
            if (tagList != null)
            {
                boolean empty = true;
                for (int i=0; i < tagList.size(); i++)
                {
                    if (tagList.get(i).getDataType() == ft.getDataType())
                    {
                        empty = false;
                        break;
                    }
                }
                if (empty)
                {
                    tagList.add(ft);
                }
            }
        }
        /**
         * Removes the first entry with a matching type; matching is by type only.
         */
        private void removeTag(FragmentTag ft)
        {
            if ((tagList != null) && (tagList.size() > 0))
            {
                int pos = -1;
                for (int i=0; i < tagList.size(); i++)
                {
                    if (tagList.get(i).getDataType() == ft.getDataType())
                    {
                        pos = i;
                        break;
                    }
                }
                tagList.remove(pos);
            }
        }
    }
}
