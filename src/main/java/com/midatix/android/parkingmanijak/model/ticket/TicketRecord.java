package com.midatix.android.parkingmanijak.model.ticket;

/**
 * Plain mutable holder without Gson annotations; strings stay null and id stays 0 until their
 * setters run.
 */
public class TicketRecord {

    private long id;
    private String code;
    private String label;
    private String detail;
    private String note;

    public String getDetail() {
        return detail;
    }

    public long getId() {
        return id;
    }

    public String getNote() {
        return note;
    }

    public String getLabel() {
        return label;
    }

    public String getCode() { return code; }

    public void setCode(String code) {
        this.code = code;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
