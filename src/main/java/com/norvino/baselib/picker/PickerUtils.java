/*
 * Shows province/city/area pickers and date-time pickers, built with the bigkoo pickerview library
 * on the Activity most recently passed to getInstance. Each address picker first fills three
 * index-aligned lists: provinces, each province's cities, and each city's areas. They are filled
 * either from a bundled assets JSON file or from a caller's AreaBean tree, then handed to an
 * OptionsPickerView. On confirm, the chosen wheel indices are looked up in those same lists to
 * build a hyphen-joined address string or an AreaBean. The lists belong to one shared instance, so
 * a callback reads whatever the latest load left there. The time pickers wrap TimePickerBuilder
 * with optional range bounds and open at the current time.
 */
package com.norvino.baselib.picker;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.blankj.utilcode.util.ToastUtils;
import com.norvino.baselib.BaseApp;
import com.norvino.baselib.R;
import com.norvino.baselib.bean.AreaBean;
import com.norvino.baselib.callback.OnCallback;
import com.norvino.baselib.picker.entity.ProvinceEntity;
import com.norvino.baselib.utils.FileUtil;
import com.norvino.baselib.utils.GsonUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Single shared instance holding the picker data; every caller of getInstance works on the same
 * three lists.
 */
public class PickerUtils {
    /**
     * First wheel: provinces. initJsonData replaces this list with the parsed one, while
     * initJsonData2 and initJsonData3 clear and refill it.
     */
    private List<ProvinceEntity> options1Items = new ArrayList<>();
    /**
     * Second wheel: entry i is the city list of options1Items.get(i), so both lists must always
     * have the same length and order.
     */
    private List<List<ProvinceEntity.Citys>> options2Items = new ArrayList<>();
    /**
     * Third wheel: entry [i][j] is the area list of city j in province i. initJsonData3 does not
     * touch it, so it keeps whatever an earlier three-level load left.
     */
    private List<List<List<ProvinceEntity.Citys.Areas>>> options3Items = new ArrayList<>();
    /**
     * Activity used to build every picker and to look up R.id.rootView; it is overwritten on each
     * getInstance call, even when the instance already exists.
     */
    private static Activity context;
    /**
     * Lazily created on the first getInstance call and reused afterwards.
     */
    private static PickerUtils picker;

    /**
     * Private so that instances come only from getInstance.
     */
    private PickerUtils() {
    }


    /**
     * Stores the Activity before the null check, so an existing instance also switches to the
     * newest Activity for later pickers.
     */
    public static PickerUtils getInstance(Activity context) {
        PickerUtils.context = context;
        if (picker == null) {
            picker = new PickerUtils();
        }
        return picker;
    }



    /** 选择省市区(默认三级)
     * @param listener 选择监听
     */
    public void showCityPickerView(OnSelectListener listener) {
        // Reloads the asset JSON on every call, so the lists always reflect the bundled file
        // rather than an earlier AreaBean load.
        initJsonData();
        // The callback receives one index per wheel and resolves them against the fields as they
        // are when the user confirms.
        OptionsPickerView optionsPickerView = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // A province with no cities leaves the second index without a matching entry, so
                // the code shows a toast and skips the listener.
                if (options2Items.get(options1).isEmpty()) {
                    ToastUtils.showShort("请选择城市");
                    return;
                }
                // Likewise for a city with no areas; the listener is only called when all three
                // levels have an entry.
                if (options3Items.get(options1).get(options2).isEmpty()) {
                    ToastUtils.showShort("请选择区域");
                    return;
                }
                // Example: indices (0,1,2) give options1Items[0] text + "-" + options2Items[0][1]
                // text + "-" + options3Items[0][1][2] text, such as "P-C-A".
                String address = options1Items.get(options1).getPickerViewText()
                        + "-" + options2Items.get(options1).get(options2)
                        .getPickerViewText() + "-" + options3Items.get(options1).get(options2).get(options3).getPickerViewText();
                if (listener != null) {
                    listener.onSelect(address);
                }
            }
        })
                .setTitleText("城市选择")
                .setDividerColor(Color.GRAY)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(18)
                .setDecorView((RelativeLayout) context.findViewById(R.id.rootView))
                .build();

        // All three lists go to the picker, and their shared indexing is what lets the callback
        // look up the same positions.
        optionsPickerView.setPicker(options1Items, options2Items, options3Items);//三级选择器
        optionsPickerView.show();
    }


    /** 选择省市区(可以是三级，可以是两级)
     * @param type 类型：2为三级，其他为两级
     * @param listener 选择监听
     */
    public void showCityPickerView(int type,OnSelectListener listener) {
        // type 2 gives three wheels; any other value, such as 0 or 3, gives two wheels and ignores
        // the third index.
        initJsonData();
        OptionsPickerView optionsPickerView = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                if (options2Items.get(options1).isEmpty()) {
                    ToastUtils.showShort("请选择城市");
                    return;
                }
                String address = "";
                // The area check only matters for three levels; in two-level mode an empty area
                // list does not block the selection.
                if(type == 2){
                    if (options3Items.get(options1).get(options2).isEmpty()) {
                        ToastUtils.showShort("请选择区域");
                        return;
                    }
                    address = options1Items.get(options1).getPickerViewText()
                            + "-" + options2Items.get(options1).get(options2)
                            .getPickerViewText() + "-" + options3Items.get(options1).get(options2).get(options3).getPickerViewText();
                }else {
                    // Two-level result, e.g. indices (3,0) give "province[3]-city[3][0]".
                    address = options1Items.get(options1).getPickerViewText()
                            + "-" + options2Items.get(options1).get(options2)
                            .getPickerViewText();
                }

                if (listener != null) {
                    listener.onSelect(address);
                }
            }
        })
                .setTitleText("城市选择")
                .setDividerColor(Color.GRAY)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(18)
                .setDecorView((RelativeLayout) context.findViewById(R.id.rootView))
                .build();
        // The wheel count must match the branch taken in the callback, which is why the same type
        // test decides what to pass here.
        if(type == 2){
            optionsPickerView.setPicker(options1Items, options2Items, options3Items);//三级选择器
        } else{
            // Only province and city lists are supplied here, even though initJsonData also filled
            // options3Items.
            optionsPickerView.setPicker(options1Items, options2Items);//二级选择器
        }

        optionsPickerView.show();
    }

    /** 选择省市区(最多3级)
     * @param dataList 省市区数据
     * @param listener 选择监听
     */
    public void showCityPickerView(ArrayList<AreaBean> dataList, OnCallback<AreaBean> listener) {
        // Null or empty input shows a "no data" toast and returns before any list is touched, so
        // the previous data stays in place.
        if (dataList == null || dataList.isEmpty()){
            ToastUtils.showShort("暂无数据");
            return;
        }
        // Rebuilds all three lists from the caller's tree, with ids kept as codes.
        initJsonData2(dataList);
        OptionsPickerView optionsPickerView = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                if (options2Items.get(options1).isEmpty()) {
                    ToastUtils.showShort("请选择城市");
                    return;
                }
                if (options3Items.get(options1).get(options2).isEmpty()) {
                    ToastUtils.showShort("请选择区域");
                    return;
                }
                String address = options1Items.get(options1).getPickerViewText()
                        + "-" + options2Items.get(options1).get(options2)
                        .getPickerViewText() + "-" + options3Items.get(options1).get(options2).get(options3).getPickerViewText();
                // Besides the text, the result carries the code of each level, which initJsonData2
                // copied from each node's getId.
                AreaBean areaBean = new AreaBean();
                areaBean.setOneId(options1Items.get(options1).getCode());
                areaBean.setTwoId(options2Items.get(options1).get(options2).getCode());
                areaBean.setThreeId(options3Items.get(options1).get(options2).get(options3).getCode());
                areaBean.setAddress(address);
                if (listener != null) {
                    listener.callback(areaBean);
                }
            }
        })
                .setTitleText("城市选择")
                .setDividerColor(Color.GRAY)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(18)
                .setDecorView((RelativeLayout) context.findViewById(R.id.rootView))
                .build();

        optionsPickerView.setPicker(options1Items, options2Items, options3Items);//三级选择器
        optionsPickerView.show();
    }

    /**
     * Same as the three-level AreaBean picker, but option1, option2 and option3 go to
     * setSelectOptions as the positions the wheels open on.
     */
    public void showCityPickerView(ArrayList<AreaBean> dataList, int option1, int option2, int option3, OnCallback<AreaBean> listener) {
        if (dataList == null || dataList.isEmpty()){
            ToastUtils.showShort("暂无数据");
            return;
        }
        initJsonData2(dataList);
        // The selection logic is identical to the previous overload, so a change to one should be
        // mirrored in the other.
        OptionsPickerView optionsPickerView = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                if (options2Items.get(options1).isEmpty()) {
                    ToastUtils.showShort("请选择城市");
                    return;
                }
                if (options3Items.get(options1).get(options2).isEmpty()) {
                    ToastUtils.showShort("请选择区域");
                    return;
                }
                String address = options1Items.get(options1).getPickerViewText()
                        + "-" + options2Items.get(options1).get(options2)
                        .getPickerViewText() + "-" + options3Items.get(options1).get(options2).get(options3).getPickerViewText();
                AreaBean areaBean = new AreaBean();
                areaBean.setOneId(options1Items.get(options1).getCode());
                areaBean.setTwoId(options2Items.get(options1).get(options2).getCode());
                areaBean.setThreeId(options3Items.get(options1).get(options2).get(options3).getCode());
                areaBean.setAddress(address);
                if (listener != null) {
                    listener.callback(areaBean);
                }
            }
        })
                .setTitleText("城市选择")
                .setDividerColor(Color.GRAY)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(18)
                .setDecorView((ViewGroup) context.findViewById(R.id.rootView))
                .setSelectOptions(option1,option2,option3)
                .build();

        // The initial positions index into these lists and refer to entries of dataList in the
        // same order.
        optionsPickerView.setPicker(options1Items, options2Items, options3Items);//三级选择器
        optionsPickerView.show();
    }

    /** 选择省市区(最多2级)
     * @param dataList 省市区数据
     * @param listener 选择监听
     */
    public void showCityPickerView2(ArrayList<AreaBean> dataList, OnCallback<AreaBean> listener) {
        // An empty list is treated as data that has not arrived yet, so the toast says loading
        // rather than no data.
        if (dataList == null || dataList.isEmpty()) {
            ToastUtils.showShort("数据加载中");
            return;
        }
        // Fills only the province and city lists, from each node's getSonRegionOptList children.
        initJsonData3(dataList);
        // Unlike the other address pickers, this builder sets no decor view.
        OptionsPickerView optionsPickerView = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                if (options2Items.get(options1).isEmpty()) {
                    ToastUtils.showShort("请选择城市");
                    return;
                }
                String address = options1Items.get(options1).getPickerViewText()
                        + "-" + options2Items.get(options1).get(options2)
                        .getPickerViewText();
                AreaBean areaBean = new AreaBean();
                areaBean.setOneId(options1Items.get(options1).getCode());
                areaBean.setTwoId(options2Items.get(options1).get(options2).getCode());
                // This variant also returns the names of both levels, not only their codes and the
                // joined address.
                areaBean.setOneName(options1Items.get(options1).getPickerViewText());
                areaBean.setTwoName(options2Items.get(options1).get(options2).getPickerViewText());
                areaBean.setAddress(address);
                if (listener != null) {
                    listener.callback(areaBean);
                }
            }
        })
                .setTitleText("城市选择")
                .setDividerColor(Color.GRAY)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(18)
                .build();

        // Two wheels only; the stale third list is never passed.
        optionsPickerView.setPicker(options1Items, options2Items);//二级选择器
        optionsPickerView.show();
    }

    /**
     * 初始化省市区数据
     * @param dataList
     */
    private void initJsonData2(ArrayList<AreaBean> dataList) {

        // An empty input leaves the current lists untouched; the public callers already reject
        // this case before calling.
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        // All three lists are cleared together so that new entries start at index 0 in every level
        // and stay aligned.
        options1Items.clear();
        options2Items.clear();
        options3Items.clear();
        for (AreaBean item : dataList) {
            ProvinceEntity provinceEntity = new ProvinceEntity();
            provinceEntity.setName(item.getName());
            provinceEntity.setCode(item.getId());
            // Children of a top node become cities, and their children become areas; deeper levels
            // are ignored.
            List<AreaBean> cityList = item.getSonRegionList();
            List<ProvinceEntity.Citys> City_AreaList = new ArrayList<>();
            List<List<ProvinceEntity.Citys.Areas>> Province_AreaList = new ArrayList<>();
            for (AreaBean cityBean : cityList) {
                ProvinceEntity.Citys city = new ProvinceEntity.Citys();
                city.setName(cityBean.getName());
                city.setCode(cityBean.getId());
                //添加该城市所有地区数据
                List<AreaBean> areaList = cityBean.getSonRegionList();
                List<ProvinceEntity.Citys.Areas> areas = new ArrayList<>();
                for (AreaBean areaBean : areaList) {
                    ProvinceEntity.Citys.Areas area = new ProvinceEntity.Citys.Areas();
                    area.setName(areaBean.getName());
                    area.setCode(areaBean.getId());
                    //添加该区域数据
                    areas.add(area);
                }
                // The same areas list object goes into both options3Items and the city's area
                // list, so both views share one list.
                Province_AreaList.add(areas);
                //添加该省所有地区数据
                city.setArealist(areas);
                City_AreaList.add(city);
            }
            provinceEntity.setCitylist(City_AreaList);
            options1Items.add(provinceEntity);
            // Province i's cities and areas are added in the same pass as the province, keeping
            // index i aligned across all three lists.
            options2Items.add(City_AreaList);
            options3Items.add(Province_AreaList);
        }

    }
    /**
     * 初始化省市数据
     * @param dataList
     */
    private void initJsonData3(ArrayList<AreaBean> dataList) {

        // Empty input keeps the previous lists.
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        // options3Items is not cleared here; the two-level picker never reads it.
        options1Items.clear();
        options2Items.clear();
        for (AreaBean item : dataList) {
            ProvinceEntity provinceEntity = new ProvinceEntity();
            provinceEntity.setName(item.getName());
            provinceEntity.setCode(item.getId());
            // Cities come from getSonRegionOptList, a different child list from the one
            // initJsonData2 reads.
            List<AreaBean> cityList = item.getSonRegionOptList();
            List<ProvinceEntity.Citys> city = new ArrayList<>();
            for (AreaBean cityBean : cityList) {
                ProvinceEntity.Citys city1 = new ProvinceEntity.Citys();
                city1.setName(cityBean.getName());
                city1.setCode(cityBean.getId());
                //添加城市
                city.add(city1);
            }
            // The city list is added to options2Items at the same index as its province and also
            // attached to that province.
            options2Items.add(city);
            provinceEntity.setCitylist(city);
            options1Items.add(provinceEntity);
        }

    }

    /**
     * Parses assets/data/province_data.json into ProvinceEntity objects and derives the second and
     * third wheel lists from their nested city and area lists.
     */
    private void initJsonData() {//解析数据

        /**
         * 注意：assets 目录下的Json文件仅供参考，实际使用可自行替换文件
         * 关键逻辑在于循环体
         **/

        //获取assets目录下的json文件数据
        String JsonData = null;
        // Any read failure is printed, and JsonData then stays null when it is handed to the
        // parser.
        try {
            InputStream inputStream = BaseApp.instance.getAssets().open("data/province_data.json");
            JsonData = FileUtil.readFile(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<ProvinceEntity> jsonBean = GsonUtils.GsonToList(JsonData, ProvinceEntity.class);

        /**
         * 添加省份数据
         *
         * 注意：如果是添加的JavaBean实体，则实体类需要实现 IPickerViewData 接口，
         * PickerView会通过getPickerViewText方法获取字符串显示出来。
         */
        options1Items = jsonBean;
        // options1Items was just replaced by the parsed list, so the other two lists are rebuilt
        // from scratch to match its indexes.
        options2Items.clear();
        options3Items.clear();

        // For each province i, exactly one city list and one area-list list are appended, so
        // options2Items.get(i) and options3Items.get(i) belong to province i.
        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份


            List<ProvinceEntity.Citys> cityList1 = new ArrayList<>();//该省的城市列表（第二级）
            List<List<ProvinceEntity.Citys.Areas>> province_AreaList = new ArrayList<>();//该省的所有地区列表（第三级）

            List<ProvinceEntity.Citys> citylist = jsonBean.get(i).getCitylist();
            for (int j = 0; j < citylist.size(); j++) {//遍历该省份的所有城市

                // City objects and their area lists are reused from the parsed data rather than
                // recreated.
                cityList1.add(citylist.get(j));//添加城市
                //添加该城市所有地区数据
                province_AreaList.add(citylist.get(j).getArealist());

            }

            /**
             * 添加城市数据
             */
            options2Items.add(cityList1);

            /**
             * 添加地区数据
             */
            options3Items.add(province_AreaList);
        }
    }

    /**
     * 时间选择器
     * @param listener 选择监听
     */
    public void showTimePickerView(OnTimeSelectListener listener) {
        // The caller's listener is passed straight to the library and receives the chosen Date.
        TimePickerView pvTime = new TimePickerBuilder(context, listener).build();
        pvTime.setTitleText("选择时间");
        // Opens on the current moment rather than the library's default.
        pvTime.setDate(Calendar.getInstance());//当前时间
        pvTime.show();
    }

    /**
     * 时间选择器
     * @param title 标题
     * @param minDate 最小日期
     * @param maxDate 最大日期
     * @param listener 选择监听
     */
    public void showTimePickerView(String title, Calendar minDate, Calendar maxDate, OnTimeSelectListener listener) {
        TimePickerView pvTime;
        // The branches decide which bounds reach setRangDate; a missing bound is passed as null,
        // and with neither bound no range is set.
        if(minDate != null && maxDate != null){
            pvTime = new TimePickerBuilder(context, listener).setRangDate(minDate, maxDate).build();
        }else if(minDate != null){
            pvTime = new TimePickerBuilder(context, listener).setRangDate(minDate, null).build();
        }else if(maxDate != null){
            pvTime = new TimePickerBuilder(context, listener).setRangDate(null, maxDate).build();
        }else{
            pvTime = new TimePickerBuilder(context, listener).build();
        }
        // The caller's title is applied after build, together with the current time as the initial
        // date.
        pvTime.setTitleText(title);
        pvTime.setDate(Calendar.getInstance());//当前时间
        pvTime.show();
    }

    /**
     * 时间选择器
     * @param startDate 起始日期
     * @param listener 选择监听
     */
    public void showTimePickerView(Calendar startDate, OnTimeSelectListener listener) {
        TimePickerView pvTime;
        // startDate becomes the lower bound with no upper bound, and isDialog(false) keeps the
        // picker from opening as a dialog.
        if(startDate!= null ){
            pvTime = new TimePickerBuilder(context, listener).setRangDate(startDate, null).isDialog(false).build();
        }else if(startDate != null){
            pvTime = new TimePickerBuilder(context, listener).setRangDate(startDate, null).isDialog(false).build();
        }else{
            pvTime = new TimePickerBuilder(context, listener).isDialog(false).build();
        }
        pvTime.setTitleText("选择时间");
        // Always opens on the current time, even when that lies before startDate.
        pvTime.setDate(Calendar.getInstance());//当前时间
        pvTime.show();
    }

    /**
     * 选择监听
     */
    public interface OnSelectListener {
        /**
         * Receives the hyphen-joined address, with two or three parts depending on the picker that
         * was shown.
         */
        void onSelect(String address);
    }
}
