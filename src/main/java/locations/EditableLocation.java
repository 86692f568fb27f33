package locations;

/**
 * A saved location as the locations editor lists it: the repository entry's id and names, and the
 * row's selection and editing flags.
 */
public class EditableLocation {

    private String id;
    private String city;
    private String observationLocation;
    private boolean selected;
    private boolean editing;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getObservationLocation() {
        return observationLocation;
    }

    public void setObservationLocation(String observationLocation) {
        this.observationLocation = observationLocation;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }
}
