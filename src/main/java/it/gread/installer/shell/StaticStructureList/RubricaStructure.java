package it.gread.installer.shell.StaticStructureList;

import it.gread.installer.mybeninca.Pojo.PlantContact;

import java.util.HashMap;

/**
 * Process-wide static address book, keyed by e-mail address.
 */
public class RubricaStructure {

    private static final HashMap<String, PlantContact> contacts = new HashMap<>();

    /**
     * The contact with that e-mail address, or null when the address book has none.
     */
    public static PlantContact getData(String email) {
        return contacts.get(email);
    }
}
