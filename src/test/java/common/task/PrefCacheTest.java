package common.task;

import com.baidu.drama.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * The cached preferences the app keeps its device id and push channel in: a value outlives its
 * memory copy, and an emptied value stays empty (which marks the next visit as a first one).
 */
@RunWith(RobolectricTestRunner.class)
public class PrefCacheTest {

    /** A new process: the memory copies are gone, the preference file stays. */
    private static void newProcess() throws Exception {
        Field cache = PrefCache.class.getDeclaredField("cache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void aValueIsReadBackAfterARestartAndAnEmptiedOneStaysEmpty() throws Exception {
        PrefCache prefs = PrefCache.getInstanceWithContext(Application.getInstance());
        prefs.putString("push_channelid", "ch-42");
        assertEquals("ch-42", prefs.getString("push_channelid", ""));
        newProcess();
        assertEquals("ch-42", prefs.getString("push_channelid", ""));

        prefs.putString("push_channelid", "");
        assertEquals("", prefs.getString("push_channelid", "none"));
        newProcess();
        assertEquals("", prefs.getString("push_channelid", "none"));
    }
}
