package com.huyanh.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huyanh.base.util.BaseUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseConfigTest {

    @Test
    public void copyInFilesReplacesShippedConfigAndItsAdRowsMapBackToEveryItemOnce() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        assertEquals(2, app.baseConfig.getSearch_option());
        assertEquals(5, app.baseConfig.getThumnail_config().getSizeList(5)); // shipped: no ad rows

        BaseUtil.writeTxtFile(new File(app.getFilesDir(), "config.json"),
                "{\"search_option\":1,\"list_host\":[],\"qc_r\":0,\"thumnail_config\":{\"start\":1,\"distance\":2}}");
        app.onCreate();
        assertEquals(1, app.baseConfig.getSearch_option());
        assertTrue(app.baseConfig.getList_host().isEmpty());

        // 5 items, first ad after 1 item, then after every 2: i0 AD i1 i2 AD i3 i4
        BaseConfig.ThumnailConfig t = app.baseConfig.getThumnail_config();
        assertEquals(7, t.getSizeList(5));
        List<Integer> ads = new ArrayList<>(), items = new ArrayList<>();
        for (int p = 0; p < t.getSizeList(5); p++) {
            if (t.isAds(p)) ads.add(p);
            else items.add(t.getRealPosition(p));
        }
        assertEquals(Arrays.asList(1, 4), ads);
        assertEquals(Arrays.asList(0, 1, 2, 3, 4), items);
        assertEquals(6, t.getSizeList(4)); // no ad row after the last item
    }
}
