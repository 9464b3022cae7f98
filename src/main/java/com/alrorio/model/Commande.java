package com.alrorio.model;

/**
 * An order of Commande/Collection. An order without nom is a basket whose orders name it as
 * parent.
 */
public class Commande {

    private String id;
    private String nom;
    private String client;
    private String commercial;
    private String date;
    private Double commission;
    private Long quantite;

    public String getId() {
        return id;
    }

    public String getNom() {
        return nom;
    }

    public String getClient() {
        return client;
    }

    public String getCommercial() {
        return commercial;
    }

    public String getDate() {
        return date;
    }

    public Double getCommission() {
        return commission;
    }

    public Long getQuantite() {
        return quantite;
    }
}
