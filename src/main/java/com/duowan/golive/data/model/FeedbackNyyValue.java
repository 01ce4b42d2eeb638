/*
 * Serialization model: a data object of content and title, set through setData before the value is
 * encoded.
 */
package com.duowan.golive.data.model;

/**
 * The JSON part of a feedback upload.
 */
public class FeedbackNyyValue {
    private FeedbackData data;

    public void setData(FeedbackData data) {
        this.data = data;
    }

    public static class FeedbackData {
        private String content;
        private String title;

        /**
         * Both fields are write-only here; they exist only to be serialized.
         */
        public FeedbackData(String content, String title) {
            this.content = content;
            this.title = title;
        }
    }
}
