import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *  A group of labeled sliders, each with an optional numeric field.
 */
public class MultiSlider extends JComponent {
    /**
     *  My own listener class that is slightly more clear about the intent
     *  of the flow control.
     */
    public abstract static class Listener {
    	/**
    	 * Listeners that turn listening off are skipped by notifyListeners rather than removed.
    	 */
    	private boolean _isListening = true;
    	public abstract void changed( int index, int value );
    	public boolean isListening() { return this._isListening; }
    	protected void setListening( boolean l ) { this._isListening = l; }
    }
    /**
     *  Sliders being managed.
     */
    JSlider		_sliders[] = null;
    /**
     *  Corresponding fields that are associated with the sliders. Some
     *  sliders bind to the fields and respond to slider changes with
     *  numeric state changes.  The caller can select which fields
     *  actually need the association.
     */
    JTextField		_fields[] = null;
    /**
     *  Helpful to know the text labels associated with the sliders,
     *  like "frames", "time" for example.
     */
    JLabel		_labels[] = null;
    /**
     *  List of onlookers wishing to track this control as values change.
     */
    Vector		_listeners = new Vector();
    /**
     *  Register a listener which will be notified in a dumb order
     *  whenever a slider value changes.
     */
    public void addListener( Listener l ) { _listeners.addElement(l); }
    public void removeListener( Listener l ) { _listeners.removeElement(l); }
    /**
     * Internal method that walks the list of listeners and notifies those
     * that are in listening mode.
     */
    private void notifyListeners(Object src,int index,int value) {
	// The Vector's iterator is fail-fast, so a listener that adds or removes listeners inside
	// changed() makes this loop throw ConcurrentModificationException.
	for ( Iterator i=_listeners.iterator(); i.hasNext(); ) {
	    Listener l = (Listener)i.next();
	    if ( l==src || !l.isListening() ) continue;
	    l.changed( index, value );
	}
    }

    /**
     *  This is called when a field has the focus taken away or
     *  the action is performed.
     *  It translates the value in the field into an equivalent value
     *  in its corresponding slider.
     */
    final void setValueFromField( Object src ) {
		// Fields are matched by identity; a slider without a field has null here and never
		// matches.
		for ( int i=0; i<_sliders.length; i++ ) {
		    if ( src==_fields[i] ) {
				int f;
				try {
				    f = Integer.parseInt( _fields[i].getText() );
				    // Setting an equal value fires no change event, and the text already matches.
				    if ( _sliders[i].getValue()==f ) return;
				    // This fires _slideListener, which rewrites the field and notifies the
				    // listeners.
				    _sliders[i].setValue( f );
				    // The slider clamps to 0..maximum. For example, with maximum 100 and the
				    // slider already at 100, typing 250 fires no change event, so the field is
				    // reset to 100 here.
				    if ( _sliders[i].getValue()!=f ) _fields[i].setText( ""+_sliders[i].getValue() );
				} catch ( NumberFormatException e ) {
				    // Non-numeric text beeps and stays in the field unchanged.
				    Toolkit.getDefaultToolkit().beep();
				}
				break;
		    }
		}
    }

    /**
     *  Get the value from the indexed associated slider.
     */
    public int getValueAt( int i ) { return this._sliders[i].getValue(); }

    /**
     *  Set the value in the indexed associated slider.
     */
    public void setValueAt( int i, int v ) { this._sliders[i].setValue(v); }

    /**
     *  This is installed as the listener for slider slides and
     *  does the work of updating text fields and notifying other
     *  listeners.
     */
    private ChangeListener _slideListener = new ChangeListener() {
	    public void stateChanged(ChangeEvent e) {
		Object src = e.getSource();
		for ( int i=0; i<_sliders.length; i++ ) {
		    if ( src==_sliders[i] ) {
			// Fields are optional; this entry is null when hasFields[i] was false.
			if ( _fields[i]!=null ) _fields[i].setText( ""+_sliders[i].getValue() );
			notifyListeners( src, i, _sliders[i].getValue() );
			break;
		    }
		}
	    }
    };

    /**
     *  This is installed as the listener for field changes ( i.e. "Enter"
     *  pressed while having the focus ).  It calls setValueFromField to do
     *  the real work so the FocusListener can be installed to call
     *  the same routine when the field loses the focus.
     */
    private ActionListener _fieldListener = new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		setValueFromField( e.getSource() );
	    }
    };

    /**
     *  See comment above for the _fieldListener
     */
    private FocusListener _fieldFocusListener = new FocusAdapter() {
	    public void focusLost( FocusEvent e ) {
		setValueFromField( e.getSource() );
	    }
    };
    
    /**
     *  Primary constructor.  Everything is in place once it's instantiated.
     *
     *  @n Number of elements in the control ( i.e. n=3 would be x,y,z sliders )
     *  @labelNames Array of label names "x","y","z", etc.; null entries get no label.
     *  @maximums Array of maximum slider values.
     *  @values Array of init values.
     *  @hasFields indicates if a text field should appear next to the slider.
     *  @fieldsEditable Indicates if the generated associated fields are editable.
     */
    public MultiSlider( int n, String labelNames[], int maximums[], int values[], boolean hasFields[], boolean fieldsEditable[] ) {
	// labelNames, maximums, values, hasFields and fieldsEditable each need at least n entries.
	// Every slider's minimum is 0. A value outside 0..maximums[i] makes the JSlider constructor
	// throw IllegalArgumentException.
	this._sliders = new JSlider[n];
	this._labels = new JLabel[n];
	this._fields = new JTextField[n];
		
	GridBagLayout gbl = new GridBagLayout();
	this.setLayout( gbl );
	GridBagConstraints c = new GridBagConstraints();
	c.gridy = 0; c.gridx = 0; c.weighty = 0.0; c.weightx = 0.0;
	c.fill = GridBagConstraints.HORIZONTAL;
	c.insets = new Insets(2,2,2,2);

	// One grid row per slider: label in column 0, slider in column 1, field in column 2.
	for ( int i=0; i<n; i++ ) {
	    c.weightx = 0.0; c.gridx=0;
	    if ( labelNames[i]!=null ) {
		this._labels[i] = new JLabel( labelNames[i] );
		gbl.setConstraints( this._labels[i], c );
		this.add( this._labels[i] );
	    }
	    // Advanced even without a label, so all sliders stay in column 1.
	    c.gridx++;
	    this._sliders[i] = new JSlider( JSlider.HORIZONTAL, 0, maximums[i], values[i] );
	    // The listener is added after the initial value is set, so construction notifies no one.
	    this._sliders[i].addChangeListener( this._slideListener );
	    // Only the slider column takes extra width.
	    c.weightx = 1.0;
	    gbl.setConstraints( this._sliders[i], c );
	    this.add( this._sliders[i] );
	    c.weightx = 0.0;
	    c.gridx++;
	    if ( hasFields[i] ) {
		this._fields[i] = new JTextField( 3 );
		this._fields[i].setText( ""+values[i] );
		this._fields[i].addActionListener( this._fieldListener );
		this._fields[i].addFocusListener( this._fieldFocusListener );
		this._fields[i].setEditable( fieldsEditable[i] );
		// GridBagLayout falls back to minimum sizes when space is short; pinning the minimum to
		// the preferred size keeps the three-column field from collapsing.
		this._fields[i].setMinimumSize( this._fields[i].getPreferredSize() );
		gbl.setConstraints( this._fields[i], c );
		this.add( this._fields[i] );
	    }
	    c.gridy++;
	}
    }
}
