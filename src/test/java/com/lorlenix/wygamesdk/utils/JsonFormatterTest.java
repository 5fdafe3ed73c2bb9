package com.lorlenix.wygamesdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonFormatterTest {

    public static class Answer {
        private String code;
        private String msg;
        private Body data;
        public void setCode(String code) { this.code = code; }
        public void setMsg(String msg) { this.msg = msg; }
        public void setData(Body data) { this.data = data; }
    }

    public static class Body {
        private String uid;
        private List<Item> items;
        public void setUid(String uid) { this.uid = uid; }
        public void setItems(List<Item> items) { this.items = items; }
    }

    public static class Plain {
        private List<String> tags;
        private Integer[] counts;
        private float rate;
        private HashMap<String, Object> extra;
        public void setTags(List<String> tags) { this.tags = tags; }
        public void setCounts(Integer[] counts) { this.counts = counts; }
        public void setRate(float rate) { this.rate = rate; }
        public void setExtra(HashMap<String, Object> extra) { this.extra = extra; }
    }

    public static class Item {
        private String name;
        public void setName(String name) { this.name = name; }
    }

    @Test
    public void parseFillsNestedBeansAndLeavesEmptyValuesUnset() throws Exception {
        Answer answer = JsonFormatter.parse("{\"code\":\"1\",\"msg\":\"\",\"data\":{\"uid\":\"42\","
                + "\"items\":[{\"name\":\"a\"},{\"name\":\"b\"}]}}", Answer.class);
        assertEquals("1", answer.code);
        // An empty string in the JSON leaves the field null rather than "".
        assertNull(answer.msg);
        assertEquals("42", answer.data.uid);
        // The element type comes from List<Item>, so each array entry becomes an Item bean in
        // document order.
        assertEquals(2, answer.data.items.size());
        assertEquals("b", answer.data.items.get(1).name);
    }

    @Test
    public void parseFillsPlainValueListsSmallNumbersAndConcreteMaps() throws Exception {
        Plain plain = JsonFormatter.parse("{\"tags\":[\"a\",\"b\"],\"counts\":[3,4],\"rate\":0.5,"
                + "\"extra\":{\"k\":\"v\"}}", Plain.class);
        assertEquals(2, plain.tags.size());
        assertEquals("b", plain.tags.get(1));
        assertEquals(Integer.valueOf(4), plain.counts[1]);
        // A delta of 0 is enough because 0.5 is exactly representable as a float.
        assertEquals(0.5f, plain.rate, 0f);
        assertEquals("v", plain.extra.get("k"));
    }
}
