/*
 * Plain data holder pairing an image string with a product URL string, both null until their
 * setters are called.
 */
package com.jaldafen.osantoterco.http.entities;

public class Offer {
    private String image;
    private String urlProduct;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrlProduct() {
        return urlProduct;
    }

    public void setUrlProduct(String urlProduct) {
        this.urlProduct = urlProduct;
    }
}
