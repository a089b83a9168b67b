package com.example.appcontrole;

/**
 * One page of the model slider: a picture (a drawable id) and its caption.
 */
public class SliderItem {

    private int imageUrl;
    private String description;

    public int getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(int imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
