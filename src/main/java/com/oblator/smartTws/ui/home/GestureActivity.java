/*
 * Shows and edits which function each earbud gesture triggers, for the device whose address
 * arrives in the intent. onCreate registers with EventBus, finds the stored DeviceSettings, builds
 * four swipeable pages of left and right rows, then queries the connected device. Each row takes
 * its label from the ButtonFunction map, whose string keys are gesture slots and whose values are
 * function ids. Picking from a popup writes that map in memory and, when a connector exists for
 * the address, sends the choice with setEqualizer. A ButtonFunction event for the same address
 * replaces the map and rebuilds the pages, and onDestroy posts the edited map.
 */
package com.oblator.smartTws.ui.home;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.oblator.smartTws.BaseActivity;
import com.oblator.smartTws.HyLog;
import com.oblator.smartTws.R;
import com.lxj.xpopup.XPopup;
import com.oblator.smartTws.bean.eventbus.Battery;
import com.oblator.smartTws.bean.eventbus.ButtonFunction;
import com.oblator.smartTws.bean.eventbus.ButtonFunctionDetail;
import com.oblator.smartTws.bean.eventbus.DeviceSettings;
import com.oblator.smartTws.ble.hyprotocol.PodsManager;
import com.oblator.smartTws.utils.DeviceImageUtils;
import com.oblator.smartTws.utils.HyProtocolUtils;
import com.oblator.smartTws.utils.Producter;
import com.oblator.smartTws.utils.SharePreferencesUtil;
import com.oblator.smartTws.view.pop.SelectListMusicPop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GestureActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the intent extra "address"; it filters incoming EventBus messages and selects the
     * connector for every device call.
     */
    private String address;
    /**
     * Stays null when no stored entry matches the address; then initData builds no pages and
     * onDestroy posts nothing.
     */
    private DeviceSettings deviceSettings;
    /**
     * Tab titles, appended by initViewpager in the same order as the page views and read by
     * position in MyViewPagerAdapter.getPageTitle, so both lists must stay in step.
     */
    List<String> titles = new ArrayList<>();

    /**
     * Turns a stored function id into its label. Ids 9 and 13 share one label, and 0 and 175 both
     * read as none. Any unlisted id, such as 10 or 12, falls to default and keeps the starting
     * play/pause label, so the method never returns null.
     */
    private String getFuncByFunID(int funId) {
        String fun = getResources().getString(R.string.fun_play_pause);
        switch (funId) {
            case 1:
                fun = getResources().getString(R.string.fun_play_pause);
                break;
            case 2:
                fun = getResources().getString(R.string.fun_last);
                break;
            case 3:
                fun = getResources().getString(R.string.fun_next);
                break;
            case 4:
                fun = getResources().getString(R.string.fun_voice_assistant);
                break;
            case 5:
                fun = getResources().getString(R.string.fun_volume_up);
                break;
            case 6:
                fun = getResources().getString(R.string.fun_volume_down);
                break;
            case 7:
                fun = getResources().getString(R.string.fun_game_mode);
                break;
            case 8:
                fun = getResources().getString(R.string.anc_mode);
                break;
            case 9:
                fun = getResources().getString(R.string.fun_anc_on_off);
                break;
                case 11:
                    fun = getResources().getString(R.string.anc_on);
                    break;
                case 13:
                    fun = getResources().getString(R.string.fun_anc_on_off);
                    break;
                case 0:
                case 175:
                    fun = getResources().getString(R.string.fun_none);
                    break;
            default:
                break;
        }
        return fun;
    }

    /**
     * Builds the picker list for one gesture slot. The slot key i matches the map keys: 1/2
     * single, 3/4 double, 5/6 triple and 9/10 long press, left then right. The list value is the
     * id passed to setEqualizer and to setListByMap.
     */
    private List<SelectListMusicPop.Item> getListByMap(int i) {
        List<SelectListMusicPop.Item> mainDatas = new ArrayList<>();
        int index = 0;
        // Ids 0 to 7 are always offered and id 8 is added only when Producter reports ANC support
        // for this vendor and product, so the list holds 8 or 9 entries.
        mainDatas.add(new SelectListMusicPop.Item(getResources().getString(R.string.fun_none), false, 0));
        mainDatas.add(new SelectListMusicPop.Item(getResources().getString(R.string.fun_play_pause), false, 1));
        mainDatas.add(new SelectListMusicPop.Item(getResources().getString(R.string.fun_last), false, 2));
        mainDatas.add(new SelectListMusicPop.Item(getResources().getString(R.string.fun_next), false, 3));
        mainDatas.add(new SelectListMusicPop.Item(getResources().getString(R.string.fun_voice_assistant), false, 4));
        mainDatas.add(new SelectListMusicPop.Item(getResources().getString(R.string.fun_volume_up), false, 5));
        mainDatas.add(new SelectListMusicPop.Item(getResources().getString(R.string.fun_volume_down), false, 6));
        mainDatas.add(new SelectListMusicPop.Item(getResources().getString(R.string.fun_game_mode), false, 7));

        if (Producter.isSupportAnc(this, deviceSettings.getVendorId(), deviceSettings.getProductId())) {
            mainDatas.add(new SelectListMusicPop.Item(getResources().getString(R.string.anc_mode), false, 8));
        }
        try {
            ButtonFunction buttonFunction = deviceSettings.getButtonFunction();
            HashMap hashMap = buttonFunction.getHashMap();
            Set<String> set = hashMap.keySet();
            Iterator<String> iterator = set.iterator();
            // Every key is scanned because keys are strings; the one whose number equals the slot
            // gives the stored id. The inner loop keeps the last entry whose converted value
            // matches, so a later match overrides an earlier one.
            while (iterator.hasNext()) {
                String key = iterator.next();
                int value = Integer.parseInt(key);
                if (value == i) {
                    int funId = (int) hashMap.get(key);
                    for (int g = 0; g < mainDatas.size(); g++) {
                        if (funId == HyProtocolUtils.getLocalFuncIdByHyProtocol(mainDatas.get(g).value)) {
                            index = g;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A null ButtonFunction, a non-numeric key or a value that is not an Integer lands
            // here and is only logged, leaving index as it was, usually 0.
            HyLog.e("headset callback onButtonFunctionChange error : " + e);
        }
        // Exactly one entry is marked. Example: for slot 3 with no key "3" in the map, index stays
        // 0 and the none entry is preselected.
        if (index < mainDatas.size()) {
            mainDatas.get(index).isSelect = true;
        }
        return mainDatas;
    }


    /**
     * Finds the settings entry for the address passed in the intent, comparing case-insensitively.
     * The first match wins. initViewpager reads deviceSettings, so the pages are built only on a
     * match.
     */
    private void initData() {
        address = getIntent().getStringExtra("address");
        List<DeviceSettings> devicess = SharePreferencesUtil.getSharedPreferences(this).getDevicess();
        HyLog.e("bind size : " + devicess.size() + " , address : " + address);
        // The address comparison ignores case, so the same address written in upper or lower case
        // still matches; the first match stops the loop.
        for (int i = 0; i < devicess.size(); i++) {
            DeviceSettings deviceSettings = devicess.get(i);
            HyLog.e("bind device : " + deviceSettings.toString());
            if (deviceSettings.getBleMac().equalsIgnoreCase(address)) {
                this.deviceSettings = deviceSettings;
                break;
            }
        }
        HyLog.e("Gesture deviceSettings : " + deviceSettings);
        if (deviceSettings != null) {
            try {
                updateButtonFunUI(deviceSettings.getButtonFunction());
            } catch (Exception e) {
                HyLog.e("headset callback onButtonFunctionChange error : " + e);
            }
            // initViewpager reads deviceSettings throughout, which is why it is only reached
            // inside this null check.
            initViewpager();
        }
    }

    private void initView() {
        // Only the back button is wired here; the gesture rows get their listeners in
        // initViewpager once the settings are known.
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    /**
     * Builds the four gesture pages. Each tab's left/right rows show the stored function and open
     * a picker that saves locally and sends to the device. The first setEqualizer argument is 1 for left and
     * 2 for right. The second is 5 for single, 1 for double, 4 for long and 2 for triple press.
     */
    private void initViewpager() {
        List<View> listViews = new ArrayList<>();
        // The four pages are inflated once and kept; MyViewPagerAdapter attaches and detaches
        // these same instances rather than inflating per position.
        View view1 = getLayoutInflater().inflate(R.layout.gesture_slide, null, false);
        View view2 = getLayoutInflater().inflate(R.layout.gesture_double, null, false);
        View view3 = getLayoutInflater().inflate(R.layout.gesture_three, null, false);
        View view4 = getLayoutInflater().inflate(R.layout.gesture_long_click, null, false);
        ImageView img = view1.findViewById(R.id.iv_gesture);
        DeviceImageUtils.setDeviceImage(this, deviceSettings.getVendorId(), deviceSettings.getProductId(), img, 500);
        TextView tv_left1 = view1.findViewById(R.id.tv_left);
        TextView tv_right1 = view1.findViewById(R.id.tv_right);
        // Slots 1 and 2 fill the single press rows for the left and right earbud.
        updateButtonFunUI(tv_left1, deviceSettings.getButtonFunction(), 1);
        updateButtonFunUI(tv_right1, deviceSettings.getButtonFunction(), 2);
        view1.findViewById(R.id.ctl_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new popup is built on every tap, so getListByMap reads the map as it stands at
                // that moment and marks the current choice.
                SelectListMusicPop selectListPop = new SelectListMusicPop(GestureActivity.this);
                String name = getResources().getString(R.string.one_click_left);
                selectListPop.setData(name, getListByMap(1));
                selectListPop.setOnSelectListener(new SelectListMusicPop.OnSelectListener() {
                    @Override
                    public void onSelect(int position, String name, int index) {
                        // The label is updated first, then the in-memory map through setListByMap,
                        // and last the device command; when no connector exists for the address
                        // only the first two steps happen.
                        tv_left1.setText(name);
                        setListByMap(1, index);
                        if (PodsManager.getInstance().getConnector(GestureActivity.this.address) != null) {
                            PodsManager.getInstance().getConnector(GestureActivity.this.address).setEqualizer(1, 5, index);
                        }
                    }
                });
                // The builder ties the popup to XPopup before show() is called on the popup
                // itself.
                new XPopup.Builder(GestureActivity.this).asCustom(selectListPop);
                selectListPop.show();
            }
        });
        view1.findViewById(R.id.ctl_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectListMusicPop selectListPop = new SelectListMusicPop(GestureActivity.this);
                String name = getResources().getString(R.string.one_click_right);
                selectListPop.setData(name, getListByMap(2));
                selectListPop.setOnSelectListener(new SelectListMusicPop.OnSelectListener() {
                    @Override
                    public void onSelect(int position, String name, int index) {
                        tv_right1.setText(name);
                        setListByMap(2, index);
                        if (PodsManager.getInstance().getConnector(GestureActivity.this.address) != null) {
                            PodsManager.getInstance().getConnector(GestureActivity.this.address).setEqualizer(2, 5, index);
                        }
                    }
                });
                new XPopup.Builder(GestureActivity.this).asCustom(selectListPop);
                selectListPop.show();
            }
        });

        ImageView img2 = view2.findViewById(R.id.iv_gesture);
        DeviceImageUtils.setDeviceImage(this, deviceSettings.getVendorId(), deviceSettings.getProductId(), img2, 500);
        TextView tv_left2 = view2.findViewById(R.id.tv_left);
        TextView tv_right2 = view2.findViewById(R.id.tv_right);
        // Double press uses slots 3 and 4.
        updateButtonFunUI(tv_left2, deviceSettings.getButtonFunction(), 3);
        updateButtonFunUI(tv_right2, deviceSettings.getButtonFunction(), 4);
        view2.findViewById(R.id.ctl_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectListMusicPop selectListPop = new SelectListMusicPop(GestureActivity.this);
                String name = getResources().getString(R.string.double_click_left);
                selectListPop.setData(name, getListByMap(3));
                selectListPop.setOnSelectListener(new SelectListMusicPop.OnSelectListener() {
                    @Override
                    public void onSelect(int position, String name, int index) {
                        tv_left2.setText(name);
                        setListByMap(3, index);
                        if (PodsManager.getInstance().getConnector(GestureActivity.this.address) != null) {
                            PodsManager.getInstance().getConnector(GestureActivity.this.address).setEqualizer(1, 1, index);
                        }
                    }
                });
                new XPopup.Builder(GestureActivity.this).asCustom(selectListPop);
                selectListPop.show();
            }
        });
        view2.findViewById(R.id.ctl_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectListMusicPop selectListPop = new SelectListMusicPop(GestureActivity.this);
                String name = getResources().getString(R.string.double_click_right);
                selectListPop.setData(name, getListByMap(4));
                selectListPop.setOnSelectListener(new SelectListMusicPop.OnSelectListener() {
                    @Override
                    public void onSelect(int position, String name, int index) {
                        tv_right2.setText(name);
                        setListByMap(4, index);
                        if (PodsManager.getInstance().getConnector(GestureActivity.this.address) != null) {
                            PodsManager.getInstance().getConnector(GestureActivity.this.address).setEqualizer(2, 1, index);
                        }
                    }
                });
                new XPopup.Builder(GestureActivity.this).asCustom(selectListPop);
                selectListPop.show();
            }
        });

        ImageView img4 = view4.findViewById(R.id.iv_gesture);
        DeviceImageUtils.setDeviceImage(this, deviceSettings.getVendorId(), deviceSettings.getProductId(), img4, 500);
        DeviceImageUtils.setDeviceImage(this, deviceSettings.getVendorId(), deviceSettings.getProductId(), img4, 500);
        TextView tv_left4 = view4.findViewById(R.id.tv_left);
        TextView tv_right4 = view4.findViewById(R.id.tv_right);
        // For this one device name the long press rows are fixed: both show the ANC on/off label,
        // the arrow icons are hidden and no listener is attached. No popup opens, and no long
        // press command is sent from this screen.
        if ("AirBuds Pro".equalsIgnoreCase(deviceSettings.getName())) {
            tv_left4.setText(getString(R.string.fun_anc_on_off));
            tv_right4.setText(getString(R.string.fun_anc_on_off));
            view4.findViewById(R.id.iv_left_more).setVisibility(View.GONE);
            view4.findViewById(R.id.iv_right_more).setVisibility(View.GONE);
            view4.findViewById(R.id.ctl_left).setClickable(false);
            view4.findViewById(R.id.ctl_right).setClickable(false);
        } else {
            // Long press reads slots 9 and 10, so slots 7 and 8 are never shown on any page.
            updateButtonFunUI(tv_left4, deviceSettings.getButtonFunction(), 9);
            updateButtonFunUI(tv_right4, deviceSettings.getButtonFunction(), 10);
            view4.findViewById(R.id.ctl_left).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SelectListMusicPop selectListPop = new SelectListMusicPop(GestureActivity.this);
                    String name = getResources().getString(R.string.long_click_left);
                    selectListPop.setData(name, getListByMap(9));
                    selectListPop.setOnSelectListener(new SelectListMusicPop.OnSelectListener() {
                        @Override
                        public void onSelect(int position, String name, int index) {
                            tv_left4.setText(name);
                            setListByMap(9, index);
                            if (PodsManager.getInstance().getConnector(GestureActivity.this.address) != null) {
                                PodsManager.getInstance().getConnector(GestureActivity.this.address).setEqualizer(1, 4, index);
                            }
                        }
                    });
                    new XPopup.Builder(GestureActivity.this).asCustom(selectListPop);
                    selectListPop.show();
                }
            });
            view4.findViewById(R.id.ctl_right).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SelectListMusicPop selectListPop = new SelectListMusicPop(GestureActivity.this);
                    String name = getResources().getString(R.string.long_click_right);
                    selectListPop.setData(name, getListByMap(10));
                    selectListPop.setOnSelectListener(new SelectListMusicPop.OnSelectListener() {
                        @Override
                        public void onSelect(int position, String name, int index) {
                            tv_right4.setText(name);
                            setListByMap(10, index);
                            if (PodsManager.getInstance().getConnector(GestureActivity.this.address) != null) {
                                PodsManager.getInstance().getConnector(GestureActivity.this.address).setEqualizer(2, 4, index);
                            }
                        }
                    });
                    new XPopup.Builder(GestureActivity.this).asCustom(selectListPop);
                    selectListPop.show();
                }
            });

        }


        // The triple press page is wired after the long press page, but it is still added third in
        // the tab order below.
        ImageView img3 = view3.findViewById(R.id.iv_gesture);
        DeviceImageUtils.setDeviceImage(this, deviceSettings.getVendorId(), deviceSettings.getProductId(), img3, 500);
        TextView tv_left3 = view3.findViewById(R.id.tv_left);
        TextView tv_right3 = view3.findViewById(R.id.tv_right);
        // Triple press uses slots 5 and 6.
        updateButtonFunUI(tv_left3, deviceSettings.getButtonFunction(), 5);
        updateButtonFunUI(tv_right3, deviceSettings.getButtonFunction(), 6);
        view3.findViewById(R.id.ctl_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectListMusicPop selectListPop = new SelectListMusicPop(GestureActivity.this);
                String name = getResources().getString(R.string.three_click_left);
                selectListPop.setData(name, getListByMap(5));
                selectListPop.setOnSelectListener(new SelectListMusicPop.OnSelectListener() {
                    @Override
                    public void onSelect(int position, String name, int index) {
                        tv_left3.setText(name);
                        setListByMap(5, index);
                        if (PodsManager.getInstance().getConnector(GestureActivity.this.address) != null) {
                            PodsManager.getInstance().getConnector(GestureActivity.this.address).setEqualizer(1, 2, index);
                        }
                    }
                });
                new XPopup.Builder(GestureActivity.this).asCustom(selectListPop);
                selectListPop.show();
            }
        });
        view3.findViewById(R.id.ctl_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectListMusicPop selectListPop = new SelectListMusicPop(GestureActivity.this);
                String name = getResources().getString(R.string.three_click_right);
                selectListPop.setData(name, getListByMap(6));
                selectListPop.setOnSelectListener(new SelectListMusicPop.OnSelectListener() {
                    @Override
                    public void onSelect(int position, String name, int index) {
                        tv_right3.setText(name);
                        setListByMap(6, index);
                        if (PodsManager.getInstance().getConnector(GestureActivity.this.address) != null) {
                            PodsManager.getInstance().getConnector(GestureActivity.this.address).setEqualizer(2, 2, index);
                        }
                    }
                });
                new XPopup.Builder(GestureActivity.this).asCustom(selectListPop);
                selectListPop.show();
            }
        });


        // Titles and views are appended in pairs so position n in titles names page n: single,
        // double, triple, then long press.
        titles.add(getResources().getString(R.string.one_click));
        listViews.add(view1);
        titles.add(getResources().getString(R.string.double_click));
        listViews.add(view2);
        titles.add(getResources().getString(R.string.three_click));
        listViews.add(view3);
        titles.add(getResources().getString(R.string.long_click));
        listViews.add(view4);

        MyViewPagerAdapter myViewPagerAdapter = new MyViewPagerAdapter(listViews);
        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(myViewPagerAdapter);
        TabLayout tabLayout = findViewById(R.id.tablayout);
        // setupWithViewPager takes the tab labels from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        // The listener only logs the selected page; nothing else reacts to page changes.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                HyLog.e("onPageSelected : " + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // With four pages and a limit of three on each side, every page stays attached once
        // created, so swiping does not call destroyItem and row labels survive tab changes.
        viewPager.setOffscreenPageLimit(3);
    }


    /**
     * Serves a fixed list of pre-built views to the ViewPager, with each view acting as its own
     * page key.
     */
    public class MyViewPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        private List<View> mListViews;

        public MyViewPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same instance that instantiateItem added, so the view can be attached
            // again later without inflating it anew.
            container.removeView(mListViews.get(position));
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Reads the outer titles list, so titles must hold an entry for every page before the
            // tabs are labelled.
            return titles.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the view at child index 0 and returns the view itself, which isViewFromObject
            // then matches by identity.
            container.addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * Asks the connected device via getEarPodInfo() and requestReset(). This does nothing when no connector exists for
     * the address.
     */
    private void readData() {
        if (PodsManager.getInstance().getConnector(address) != null) {
            PodsManager.getInstance().getConnector(address).getEarPodInfo();
            PodsManager.getInstance().getConnector(address).requestReset();
        }
    }


    @Override
    public void onClick(View view) {
        // Only the back button is handled; it closes the screen.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // EventBus registration comes before readData, so ButtonFunction and Battery messages
        // posted after the requests can reach this screen. initData runs before readData because
        // it sets address.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture);
        EventBus.getDefault().register(this);
        initView();
        initData();
        readData();
    }

    @Override
    protected void onDestroy() {
        // The edited map is published before unregistering, so other screens receive the final
        // choices even if nothing was sent to the device. Without a stored entry there is none.
        if (deviceSettings != null) {
            EventBus.getDefault().post(new ButtonFunctionDetail(this.address, deviceSettings.getButtonFunction()));
        }
        // The device is queried once more while this screen is still registered, just before it
        // unregisters.
        readData();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(Battery battery) {
        // Messages for other addresses are ignored; a Battery message is only logged.
        if (!battery.getMac().equalsIgnoreCase(this.address))
            return;
        HyLog.e("onGetMessage battery: " + battery.toString());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(ButtonFunction buttonFunction) {
        // Only messages whose MAC matches the intent address, ignoring case, are applied.
        if (!buttonFunction.getMac().equalsIgnoreCase(this.address))
            return;
        HyLog.e("onGetMessage buttonFunction: " + buttonFunction.toString());
        // The incoming object replaces the stored one, so local picks that differ from the
        // device's map are overwritten before the pages are rebuilt.
        deviceSettings.setButtonFunction(buttonFunction);
        updateButtonFunUI(buttonFunction);
        // Rebuilding inflates new page views, listeners and adapter, all bound to the new map.
        initViewpager();
    }


    /**
     * Every branch converts the index the same way, so the slot only chooses the key. Example:
     * setListByMap(9, 175) stores key "9" with 0, and setListByMap(3, 4) stores key "3" with 4.
     */
    private void setListByMap(int position, int index) {
        try {
            ButtonFunction buttonFunction = deviceSettings.getButtonFunction();
            HashMap hashMap = buttonFunction.getHashMap();
            int funId = 0;
            if (position == 1) {
                funId = getFunIdByIndex(index);
            } else if (position == 2) {
                funId = getFunIdByIndex(index);
            } else if (position == 3) {
                funId = getFunIdByIndex(index);
            } else if (position == 4) {
                funId = getFunIdByIndex(index);
            } else if (position == 5) {
                funId = getFunIdByIndex(index);
            } else if (position == 6) {
                funId = getFunIdByIndex(index);
            } else if (position == 11) {
                funId = getFunIdByIndex(index);
            } else if (position == 12) {
                funId = getFunIdByIndex(index);
            } else {
                funId = getFunIdByIndex(index);
            }
            // The slot is stored as a string key, which is how getListByMap and updateButtonFunUI
            // parse keys back with Integer.parseInt.
            hashMap.put(position+"", funId);
            // Writing the map back with setHashMap, and the ButtonFunction back into
            // deviceSettings, keeps the change whether or not the getters hand out copies.
            buttonFunction.setHashMap(hashMap);
            deviceSettings.setButtonFunction(buttonFunction);
        } catch (Exception e) {
            // On failure only a log line is written, so the row label already set by the popup may
            // then differ from the map.
            HyLog.e("headset callback onButtonFunctionChange error : " + e);
        }
    }

    // 175 stands for "no function" and is stored as 0
    private int getFunIdByIndex(int position) {
        // Every other value, 0 included, passes through unchanged; for example 8 stays 8, so both
        // 0 and 175 end up stored as 0.
        if (position == 175)
            return 0;
        else {
            return position;
        }
    }

    private void updateButtonFunUI(ButtonFunction buttonFunction) {
        if (buttonFunction != null) {
            try {
                HashMap hashMap = buttonFunction.getHashMap();
                Set<String> set = hashMap.keySet();
                Iterator<String> iterator = set.iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    int position = Integer.parseInt(key);
                    int funId = (int) hashMap.get(key);
                }

            } catch (Exception e) {
                HyLog.e("headset callback onButtonFunctionChange error : " + e);
            }
        }
    }

    /**
     * Sets the label for one slot by scanning all keys. When no key matches, the row keeps its
     * layout text. A malformed entry met earlier in iteration ends the scan with a logged error,
     * so a matching key reached later is not applied.
     */
    private void updateButtonFunUI(TextView textView, ButtonFunction buttonFunction, int index) {
        if (buttonFunction != null) {
            try {
                HashMap hashMap = buttonFunction.getHashMap();
                Set<String> set = hashMap.keySet();
                Iterator<String> iterator = set.iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    int position = Integer.parseInt(key);
                    int funId = (int) hashMap.get(key);
                    if (position == index) {
                        textView.setText(getFuncByFunID(funId));
                    }
                }

            } catch (Exception e) {
                HyLog.e("headset callback onButtonFunctionChange error : " + e);
            }
        }
    }

}
