package com.alrorio.model;

/**
 * A product category of Categorie/List.
 */
public class Categorie {

    private String nom;

    public String getNom() {
        return nom;
    }
}
