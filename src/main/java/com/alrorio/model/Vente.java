/*
 * A sale with getters only: name, client, date, price, commission and quantity, its fields set by
 * a mapper such as Firestore's toObject.
 */
package com.alrorio.model;

/**
 * A sale of Vente/Collection.
 */
public class Vente {

    private String nom;
    private String client;
    private String date;
    /**
     * Boxed types, so any missing value is null rather than zero.
     */
    private Double prix;
    private Double commission;
    private Long quantite;

    public String getNom() {
        return nom;
    }

    public String getClient() {
        return client;
    }

    public String getDate() {
        return date;
    }

    public Double getPrix() {
        return prix;
    }

    public Double getCommission() {
        return commission;
    }

    public Long getQuantite() {
        return quantite;
    }
}
