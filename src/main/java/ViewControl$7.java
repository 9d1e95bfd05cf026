/**
 * Keeps the ViewControl passed to its constructor in a final field, with no other behavior.
 */
class ViewControl$7 {
    private final ViewControl        viewControl;
    public ViewControl$7 (ViewControl viewControl) {
	this.viewControl = viewControl;
    }
}
