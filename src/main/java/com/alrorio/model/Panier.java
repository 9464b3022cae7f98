package com.alrorio.model;

/**
 * One cart entry: a product and how many of it.
 */
public class Panier {

    private int quantite;
    private Produit produit;

    public Panier(int quantite, Produit produit) {
        this.quantite = quantite;
        this.produit = produit;
    }

    public int getQuantite() {
        return quantite;
    }

    public void setQuantite(int quantite) {
        this.quantite = quantite;
    }

    public Produit getProduit() {
        return produit;
    }
}
