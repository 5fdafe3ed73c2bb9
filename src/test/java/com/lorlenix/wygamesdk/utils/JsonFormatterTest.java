package com.lorlenix.wygamesdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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

    public static class Item {
        private String name;
        public void setName(String name) { this.name = name; }
    }

    @Test
    public void parseFillsNestedBeansAndLeavesEmptyValuesUnset() throws Exception {
        Answer answer = JsonFormatter.parse("{\"code\":\"1\",\"msg\":\"\",\"data\":{\"uid\":\"42\","
                + "\"items\":[{\"name\":\"a\"},{\"name\":\"b\"}]}}", Answer.class);
        assertEquals("1", answer.code);
        assertNull(answer.msg);
        assertEquals("42", answer.data.uid);
        assertEquals(2, answer.data.items.size());
        assertEquals("b", answer.data.items.get(1).name);
    }
}
