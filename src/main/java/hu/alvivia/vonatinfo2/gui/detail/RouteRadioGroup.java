/*
 * Holds the service list and the ticket-group fields of one radio group. setGroupID is the one
 * method that derives values: it splits an underscore-separated id and fills those fields from its
 * parts. The other setters store what they are given.
 */
package hu.alvivia.vonatinfo2.gui.detail;

import android.content.Context;
import android.widget.RadioGroup;

import hu.alvivia.vonatinfo2.model.Service;

import java.util.ArrayList;
import java.util.List;

/**
 * RadioGroup storing the service group metadata parsed from its group id.
 */
public final class RouteRadioGroup extends RadioGroup {

    private List<Service> radioButtons = new ArrayList<>();
    private String groupId;
    private int hiperErtekesitettSzolgaltatasCsoportId;
    private boolean hiperFelar;
    private int hiperErtekesitettSzolgaltatasFocsoportId;
    private String hiperKocsiosztaly;
    private String hiperKocsiosztalyrol;
    private int type;

    public RouteRadioGroup(Context context) {
        super(context);
    }

    public void setGroupID(String groupID) {
        this.groupId = groupID;
        // The id needs at least two parts, and the second must be an integer, or indexing or
        // parseInt throws. For example, "F_12_3" splits into F, 12 and 3.
        String[] groupIDTokens = groupID.split("_");

        // Only a first part of exactly "F" clears hiperFelar; any other first part sets it.
        if (groupIDTokens[0].equals("F")) {
            setHiperFelar(false);
        } else {
            setHiperFelar(true);
        }

        setHiperErtekesitettSzolgaltatasFocsoportId(Integer.parseInt(groupIDTokens[1]));

        // The part count picks the type. Three parts give type 1 with a numeric group id, four
        // give type 3 with the two class strings, and five give type 2 with all three. Two parts,
        // or more than five, leave type and those fields as they were. For "F_12_3" the result is
        // hiperFelar false, main group 12, type 1 and group 3.
        if (groupIDTokens.length == 3) {
            setType(1);
            setHiperErtekesitettSzolgaltatasCsoportId(Integer.parseInt(groupIDTokens[2]));
        } else if (groupIDTokens.length == 4) {
            setType(3);
            setHiperKocsiosztaly(groupIDTokens[2]);
            setHiperKocsiosztalyrol(groupIDTokens[3]);
        } else if (groupIDTokens.length == 5) {
            setType(2);
            setHiperErtekesitettSzolgaltatasCsoportId(Integer.parseInt(groupIDTokens[2]));
            setHiperKocsiosztaly(groupIDTokens[3]);
            setHiperKocsiosztalyrol(groupIDTokens[4]);
        }
    }

    public void setRadioButtons(List<Service> list) {
        this.radioButtons = list;
    }

    public void setHiperErtekesitettSzolgaltatasCsoportId(int hiperErtekesitettSzolgaltatasCsoportId) {
        this.hiperErtekesitettSzolgaltatasCsoportId = hiperErtekesitettSzolgaltatasCsoportId;
    }

    public void setHiperFelar(boolean hiperFelar) {
        this.hiperFelar = hiperFelar;
    }

    public void setHiperErtekesitettSzolgaltatasFocsoportId(int hiperErtekesitettSzolgaltatasFocsoportId) {
        this.hiperErtekesitettSzolgaltatasFocsoportId = hiperErtekesitettSzolgaltatasFocsoportId;
    }

    public void setHiperKocsiosztaly(String hiperKocsiosztaly) {
        this.hiperKocsiosztaly = hiperKocsiosztaly;
    }

    public void setHiperKocsiosztalyrol(String hiperKocsiosztalyrol) {
        this.hiperKocsiosztalyrol = hiperKocsiosztalyrol;
    }

    public void setType(int type) {
        this.type = type;
    }
}
