/*
 * A user record with a getter and a setter for each of its ten string fields. It can be filled
 * from stored data or built up field by field. Every field starts null, and each setter stores its
 * argument unchanged with no check.
 */
package com.alrorio.model;

/**
 * A user of the app, seller or team member, as stored under Users/Collection and in the
 * "online_user" preferences.
 */
public class Personnel {

    private String nom;
    private String phone;
    private String pays;
    /**
     * nomCode, code, codeId and codePhone are four separate values; nothing in this class links or
     * validates them together.
     */
    private String nomCode;
    private String code;
    private String codeId;
    private String codePhone;
    private String payement;
    /**
     * The underscore is part of both the field and its accessors, so a key mapped to it by name
     * must be spelled payement_number.
     */
    private String payement_number;
    private String origin;

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPays() {
        return pays;
    }

    public void setPays(String pays) {
        this.pays = pays;
    }

    public String getNomCode() {
        return nomCode;
    }

    public void setNomCode(String nomCode) {
        this.nomCode = nomCode;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCodeId() {
        return codeId;
    }

    public void setCodeId(String codeId) {
        this.codeId = codeId;
    }

    public String getCodePhone() {
        return codePhone;
    }

    public void setCodePhone(String codePhone) {
        this.codePhone = codePhone;
    }

    public String getPayement() {
        return payement;
    }

    public void setPayement(String payement) {
        this.payement = payement;
    }

    public String getPayement_number() {
        return payement_number;
    }

    public void setPayement_number(String payement_number) {
        this.payement_number = payement_number;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }
}
