/*
 * Holds one map script, a vector of fixed-size commands plus a vector of message strings, and
 * reads and writes both in a compact binary form. export writes the command and message counts,
 * then each Command, then each message as a short byte length and its bytes. The DataInputStream
 * constructor reads the same fields in the same order, so the two must change together. num is not
 * part of the stream, so a script read back has num 0.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

public class Script implements Serializable {
    public static final long serialVersionUID = 0;

    public static class Command implements Serializable {
        public static final long serialVersionUID = 0;

	private static byte nextType = 0;
		
	/**
	 * Codes are handed out in declaration order from nextType, which is declared and initialized
	 * first, so NONE is 0, CHANGE_MAP is 21 and NUM_TYPES is 22; these codes index typenames and
	 * valuenames.
	 */
	final static byte 
		NONE = nextType++,
		CENTERPRINT = nextType++,
		CAMERA_MODE = nextType++,
		ROTATE_CAMERA = nextType++,
		ZOOM_CAMERA = nextType++,
		SET_CAMERA_ANGLE = nextType++,
		SET_CAMERA_ZOOM = nextType++,
		ROTATE_PLAYER = nextType++,
		SET_PLAYER_ANGLE = nextType++,
		PLAYER_WALK = nextType++,
		WAIT = nextType++,
		TRIGGER_DOOR = nextType++,
		TELEPORT = nextType++,
		SPAWN_SECT = nextType++,
		WAKE_MONSTER = nextType++,
		LIGHT = nextType++,
		SOUND = nextType++,
		LOOP = nextType++,
		ALLOW_CONTROL = nextType++,
		CHECK_KEY = nextType++,
		TERMINATE = nextType++,
		CHANGE_MAP = nextType++,
		NUM_TYPES=nextType;
			
	final static String typenames[]={
		"None",
		"Centerprint", 
		"Camera Mode", 
		"Rotate Camera", 
		"Zoom Camera", 
		"Camera Angle", 
		"Camera Zoom", 
		"Rotate Entity", 
		"Entity Angle", 
		"Walk Entity", 
		"Wait", 
		"Trigger Door", 
		"Teleport", 
		"Spawn Sector", 
		"Wake Monster",
		"Light", 
		"Sound",
		"Loop",
		"Allow Control",
		"Check Key",
		"Terminate",
		"Change Map",
	};
	/**
	 * Each row names up to four value slots for the matching type, and a null entry marks a slot
	 * that type does not use.
	 */
	final static String valuenames[][]={ // must be equal to typenames.length
		{null,null,null,null },					// type is self explanatory
		{"Message Number","Duration",null,null},// value[0] == message number, value[1] == duration
		{"Camera Mode",null,null,null },		// values[0] == camera mode ( ?? )
		{"x","y","z",null },					// XYZ values
		{"zoom increment",null,null,null },
		{"x","y","z",null },					// camera angle
		{"zoom factor",null,null,null },
		{"x","y","z",null },					// rotation
		{"x","y","z",null },					// entity angle
		{"x","y","z",null },					// walk
		{"milliseconds",null,null,null },
		{"tag num","iterations",null,null },	// activate doors from tagged trigger, this many times
		{null,null,null,null },
		{null,null,null,null },
		{null,null,null,null },
		{null,null,null,null },
		{null,null,null,null },
		{"iterations","command span",null,null },
		{"true/false",null,null,null },
		{"key item vnum","success cmd jmp",null,null },
		{null,null,null,null },
		{"mapname index","startpoint number",null,null },
	};
	static {
	    if ( typenames.length!=valuenames.length ) 
		System.out.println( " :: Programmer error: Script.Command" );
	}
	byte type;
	short values[] = new short[4];  /**< there are four values per command */
	/**
	 *  Writes the type followed by the four values.
	 */
	void export( DataOutputStream dos ) throws IOException {
	    // Each command takes nine bytes: one for the type and two for each of the four values.
	    dos.writeByte( this.type );
	    for ( int j=0; j<4; j++ ) dos.writeShort( this.values[j] );
	}
	/**
	 *  Simply fill elements from the externalized rep.
	 */
	Command( DataInputStream dis ) throws IOException {
	    this.type = dis.readByte();
	    for ( int j=0; j<4; j++ ) values[j] = dis.readShort();
	}
	Command() { }
    }
	
    int 	num = 0;
    Vector 	msgs = new Vector();
    Vector 	cmds = new Vector();
    
    void export( DataOutputStream dos ) throws IOException {
	// Counts are written as single bytes; a script with 2 commands and the message "Hi" in a
	// two-byte encoding takes 1+1+2*9+2+2 = 24 bytes.
	dos.writeByte( cmds.size() );
	dos.writeByte( msgs.size() );
	for ( Iterator i=cmds.iterator(); i.hasNext(); ) ((Command)i.next()).export(dos);
	for ( Iterator i=msgs.iterator(); i.hasNext(); ) {
	    // Messages are encoded with the platform default charset and decoded the same way in the
	    // constructor; the length prefix counts bytes, not characters.
	    byte[] b = ((String)i.next()).getBytes();
	    dos.writeShort( b.length );
	    dos.write( b, 0, b.length );
	}
    }
    
    Script( DataInputStream dis ) throws IOException {
	// The vectors are sized to the stored counts first so each slot can be filled with set in
	// stream order.
	cmds.setSize( dis.readByte() );
	msgs.setSize( dis.readByte() );
	for ( int i=0; i<cmds.size(); i++ ) cmds.set( i, new Command(dis) );
	for ( int i=0; i<msgs.size(); i++ ) {
	    short len = dis.readShort();
	    byte b[] = new byte[len];
	    // All len bytes are read; a zero length gives an empty message.
	    dis.readFully( b );
	    msgs.set( i, new String( b ) );
	}
    }
    Script( int i ) { this.num=i; }
}
