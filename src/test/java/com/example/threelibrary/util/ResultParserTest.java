/*
 * Parses server JSON envelopes with ResultParser: parseBean maps an object "data" to the requested
 * class, parseBeanList maps an array "data" to a list of that class, and an envelope with no
 * "data" still parses, with getData returning null.
 */
package com.example.threelibrary.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.example.threelibrary.model.Config;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SuperBean;
import org.junit.Test;

/** The server envelope {typeCode, msg, data, createTime} as the start path reads it. */
public class ResultParserTest {
    @Test
    public void objectDataBecomesTheRequestedBean() {
        ResultBean<Config> bean = ResultParser.parseBean(
                "{\"typeCode\":1,\"msg\":\"\",\"data\":{\"adType\":\"广点通\",\"txShouPingAD\":1},\"createTime\":5}",
                Config.class);
        // typeCode and the nested numeric and text fields are all read back through the bean
        // getters, so the JSON keys must match the model's fields.
        assertEquals(1, bean.getTypeCode());
        assertEquals(1, bean.getData().getTxShouPingAD());
        assertEquals("广点通", bean.getData().getAdType());
    }

    @Test
    public void missingDataLeavesNoBean() {
        assertNull(ResultParser.parseBean("{\"typeCode\":0,\"msg\":\"err\"}", Config.class).getData());
    }

    @Test
    public void arrayDataBecomesATypedList() {
        ResultBean<SuperBean> bean = ResultParser.parseBeanList(
                "{\"typeCode\":1,\"data\":[{\"mId\":\"a1\",\"name\":\"x\",\"articleType\":3},{\"mId\":\"a2\"}]}",
                SuperBean.class);
        // Both elements are kept although the second has only mId, so fields missing from an
        // element are not required.
        assertEquals(2, bean.getDataList().size());
        assertEquals("a1", bean.getDataList().get(0).getmId());
        assertEquals(3, bean.getDataList().get(0).getArticleType());
    }
}
