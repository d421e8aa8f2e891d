/*
 * Checks that LoadMarkResponseHandler turns a sync JSON payload into a MarkUpdateData and hands it
 * to the listener given to its constructor. The test calls onSuccess directly with status 200 and
 * no headers, so no request is made. The anonymous listener writes the result into a one-slot
 * array, and the test reads it back from there. It then checks values at each level of the
 * payload: the sync stamp, a category's icon, a facility id, and a mark's coordinates, tags, and
 * category and facility links.
 */
package com.braritra.ciyam.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.braritra.ciyam.models.marks.Mark;

import org.apache.http.Header;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadMarkResponseHandlerTest {

    /**
     * The payload has two marks. The first carries one tag plus one category link and one facility
     * link, whose ids match top-level category 12 and facility 4. The second has an empty tags
     * array and no categories or facilities keys at all, which the null checks at the end depend
     * on.
     */
    private static final String UPDATE_DATA = "{\"lastSync\":\"1448812345\","
            + "\"categories\":[{\"id\":12,\"parentId\":3,\"title\":\"پمپ بنزین\",\"active\":true,\"isMain\":false,"
            + "\"mobileIcon\":\"gas-station\",\"iconColor\":\"#FF5722\",\"minZoom\":13,\"maxZoom\":20,\"priority\":5}],"
            + "\"facilities\":[{\"id\":4,\"title\":\"پارکینگ\",\"active\":true}],"
            + "\"marks\":[{\"id\":1001,\"parentId\":0,\"title\":\"جایگاه آزادی\",\"address\":\"خیابان آزادی\",\"active\":true,"
            + "\"isDepartment\":false,\"isOpen\":true,\"latitude\":35.7,\"longitude\":51.4,"
            + "\"tags\":[{\"id\":55,\"key\":\"تلفن\",\"value\":\"02166000000\",\"active\":true}],"
            + "\"categories\":[{\"markId\":1001,\"categoryId\":12}],"
            + "\"facilities\":[{\"markId\":1001,\"facilityId\":4}]},"
            + "{\"id\":1002,\"title\":\"جایگاه انقلاب\",\"active\":false,\"latitude\":35.701,\"longitude\":51.39,\"tags\":[]}]}";

    @Test
    public void updateDataBecomesMarksWithTheirTagsCategoriesAndFacilities() {
        // A one-element array, because the anonymous listener can only write through an
        // effectively final variable.
        final LoadMarkResponseHandler.MarkUpdateData[] received = new LoadMarkResponseHandler.MarkUpdateData[1];
        LoadMarkResponseHandler handler = new LoadMarkResponseHandler(new LoadDataResponseHandler<LoadMarkResponseHandler.MarkUpdateData>() {
            @Override
            public void onRequestSuccess(LoadMarkResponseHandler.MarkUpdateData result) {
                received[0] = result;
            }
        });
        // Synchronous mode keeps delivery on this thread, so received[0] can be read straight
        // after onSuccess returns.
        handler.setUseSynchronousMode(true);

        handler.onSuccess(200, new Header[0], UPDATE_DATA);

        LoadMarkResponseHandler.MarkUpdateData data = received[0];
        assertEquals("1448812345", data.getLastSync());
        assertEquals("gas-station", data.getCategories().get(0).getMobileIcon());
        assertEquals(Long.valueOf(4), data.getFacilities().get(0).getId());
        Mark mark = data.getMarks().get(0);
        assertEquals(Long.valueOf(1001), mark.getId());
        // A delta of 0 demands exactly the double parsed from 51.4.
        assertEquals(51.4, mark.getLongitude(), 0);
        assertEquals("02166000000", mark.getTags().get(0).getValue());
        assertEquals(Long.valueOf(12), mark.getCategories().get(0).getCategoryId());
        assertEquals(Long.valueOf(4), mark.getFacilities().get(0).getFacilityId());
        // The second mark separates two cases: an empty tags array yields an empty list, while
        // missing categories and facilities keys yield null rather than an empty list.
        Mark withoutLinks = data.getMarks().get(1);
        assertEquals(0, withoutLinks.getTags().size());
        assertNull("an absent list keeps the stored links", withoutLinks.getCategories());
        assertNull(withoutLinks.getFacilities());
    }
}
