/*
 * A product record with getters only, read from stored data. It is Serializable so a screen can
 * pass the whole product to another as the "produit" extra, as MainPanier does for the detail
 * screen.
 */
package com.alrorio.model;

import java.io.Serializable;
import java.util.List;

/**
 * A product of Produit/List. It travels between screens as the "produit" extra.
 */
public class Produit implements Serializable {

    private String nom;
    private String description;
    /**
     * Boxed, so a missing price reads as null; MainPanier shows it as whole francs through
     * intValue.
     */
    private Double prix;
    private Double commission;
    private String image;
    private String image0;
    private String thumb;
    /**
     * When set, thumb0 takes precedence over thumb as the image MainPanier loads for a row.
     */
    private String thumb0;
    private List<String> categorie;
    private List<String> couleur;
    private List<String> taille;

    public String getNom() {
        return nom;
    }

    public String getDescription() {
        return description;
    }

    public Double getPrix() {
        return prix;
    }

    public Double getCommission() {
        return commission;
    }

    public String getImage() {
        return image;
    }

    public String getImage0() {
        return image0;
    }

    public String getThumb() {
        return thumb;
    }

    public String getThumb0() {
        return thumb0;
    }

    public List<String> getCategorie() {
        return categorie;
    }

    public List<String> getCouleur() {
        return couleur;
    }

    public List<String> getTaille() {
        return taille;
    }
}
