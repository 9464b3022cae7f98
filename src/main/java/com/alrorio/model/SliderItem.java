package com.alrorio.model;

/**
 * One slide of the home slider: its image, and the id and type of what it shows.
 */
public class SliderItem {

    private String slider;
    private String slider_id;
    private String slider_type;

    public SliderItem(String slider, String slider_id, String slider_type) {
        this.slider = slider;
        this.slider_id = slider_id;
        this.slider_type = slider_type;
    }

    public String getSlider() {
        return slider;
    }

    public String getSlider_id() {
        return slider_id;
    }
}
