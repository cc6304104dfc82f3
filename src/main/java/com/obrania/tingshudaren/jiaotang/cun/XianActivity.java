package com.obrania.tingshudaren.jiaotang.cun;

/**
 * Lists the counties of the city this screen was opened with ("id", "mId"), as CityActivity lists
 * cities. Tapping a county opens JiaoTangListActivity with that county's id, mId and name.
 */
public class XianActivity extends CityActivity {

    public XianActivity() {
        super();
        listPath = "/getXianList";
        nextScreen = JiaoTangListActivity.class;
        prompt = "请选择教会所在的区县";
    }
}
