/*
 * Describes one tutorial video by link, thumbnail and title. Gson binds these to the "video_link",
 * "video_thumb" and "video_title" keys, and @Keep keeps the class when code is minified.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.models;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class Tutorials {

    /**
     * The link is stored as plain text, and nothing here checks that it is a valid address.
     */
    @SerializedName("video_link")
    private String video_link;

    @SerializedName("video_thumb")
    private String video_thumb;

    @SerializedName("video_title")
    private String video_title;

    public String getVideo_link() {
        return video_link;
    }

    public String getVideo_thumb() {
        return video_thumb;
    }

    public String getVideo_title() {
        return video_title;
    }

    public void setVideo_link(String video_link) {
        this.video_link = video_link;
    }

    public void setVideo_thumb(String video_thumb) {
        this.video_thumb = video_thumb;
    }

    public void setVideo_title(String video_title) {
        this.video_title = video_title;
    }
}
