/*
 * Static shared state: the cart and the logged-in user, both null until assigned.
 */
package com.alrorio.util;

import com.alrorio.model.Panier;
import com.alrorio.model.Personnel;

import java.util.List;

public class Session {

    public static List<Panier> cart;
    public static Personnel currentUser;

}
