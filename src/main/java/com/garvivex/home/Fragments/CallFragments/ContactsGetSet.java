/*
 * Holds one contact's display data (name, phone, email, a type string, a thumbnail Uri and a
 * selection flag), each exposed through a plain getter and setter that does no validation.
 */
package com.garvivex.home.Fragments.CallFragments;

import android.net.Uri;

public class ContactsGetSet {

    /**
     * These fields are package-private, so code in the same package can read or write them without
     * the accessors.
     */
    String name, phone,email;
    String type;
    Uri thumb;
    /**
     * Starts false so a new entry reads as unchecked; being a boxed Boolean it can be set to null,
     * and unboxing that null throws.
     */
    Boolean checkedBox = false;

    public Boolean getCheckedBox() {
        return checkedBox;
    }

    public void setCheckedBox(Boolean checkedBox) {
        this.checkedBox = checkedBox;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Uri getThumb() {
        return thumb;
    }

    public void setThumb(Uri thumb) {
        this.thumb = thumb;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
