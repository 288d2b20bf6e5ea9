package com.pridatec.imagebrowser;

import java.io.Serializable;

/**
 * One picture of a multi-picture browser: the full image and its thumbnail, shown while the
 * full image loads.
 */
public class PhoneImage implements Serializable {
    public String imageUrl;
    public String thumbUrl;
}
