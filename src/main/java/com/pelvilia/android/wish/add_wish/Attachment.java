package com.pelvilia.android.wish.add_wish;

/**
 * A thank-you sent for a wish: its id, the message and the id of the picked gif image.
 */
public class Attachment {
    private String id = "";
    private String message = "";
    private String imageId = "";

    public Attachment(String id, String message, String imageId) {
        this.id = id;
        this.message = message;
        this.imageId = imageId;
    }

    public String getNote() {
        return message;
    }

    public String getGifId() {
        return imageId;
    }
}
