/*
 * Mutable record of a ticket's id, number, label, description and icon name, filled through
 * setters and read through getters, with no Gson key mapping of its own.
 */
package com.midatix.android.parkingmanijak.model.ticket;

public class TicketRecord {

    /**
     * id stays 0 until setId is called.
     */
    private long id;
    private String description;
    private String label;
    private String number;
    private String iconName;

    public String getNumber() {
        return number;
    }

    public long getId() {
        return id;
    }

    public String getIconName() {
        return iconName;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() { return description; }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
