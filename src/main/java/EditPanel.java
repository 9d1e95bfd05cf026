/*
 * A card-layout side panel that registers as a listener on one map and, on each map change, fills
 * the form for the map's last selection and switches to that form's card. Each form is built from
 * Form rows and wires its widgets to action objects. For sectors, lines and lights, edits pass
 * through a small UpdateAction that stores what changed and then has the map run one element
 * action over the selection. While a form is filled from the map, _isSettingElement is true, so
 * the widgets' events can be told apart from user edits.
 */
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * The right-hand edit panel. It listens to its map and shows the panel for the last selection: a
 * sector, a line or a light, or the map itself when nothing (or a vertex) is selected.
 */
public class EditPanel extends JPanel implements Map.Listener {
	/**
	 * The map being shown and edited. The constructor sets it through setMap, so it is non-null
	 * once construction ends, and every inner form reads it through the outer instance.
	 */
	Map _map = null;
	/**
	 * True while the panels are filled from the map, so their listeners ignore those events.
	 */
	boolean _isSettingElement = false;

	/**
	 * Switches between the cards by the names given in addCard ("Map", "Sector", "Line" and
	 * "Light"). mapChanged must use the same names, because CardLayout.show ignores a name it does
	 * not know.
	 */
	private CardLayout _cards = new CardLayout();
	MapPanel _mapPanel = new MapPanel();
	SectorPanel _sectorPanel = new SectorPanel();
	LinePanel _linePanel = new LinePanel();
	LightPanel _lightPanel = new LightPanel();

	/**
	 * A titled column of labelled rows; a row without a label spans both columns.
	 */
	static class Form extends JPanel {
		/**
		 * The next free grid row. Each addRow takes one row, so rows appear top to bottom in call
		 * order.
		 */
		private int _row = 0;

		Form(String title) {
			super(new GridBagLayout());
			if (title != null)
				setBorder(BorderFactory.createTitledBorder(title));
		}

		/**
		 * With a label, the label sits in the first column at its natural width and the component
		 * fills the rest of the row. With a null label, the component spans both columns instead.
		 */
		void addRow(String label, JComponent c) {
			GridBagConstraints gc = new GridBagConstraints();
			gc.gridy = _row++;
			gc.insets = new Insets(1, 2, 1, 2);
			gc.anchor = GridBagConstraints.WEST;
			if (label != null)
				add(new JLabel(label), gc);
			else
				gc.gridwidth = 2;
			// Set only after the label is added, so the label keeps weightx 0 and no fill, and
			// only the component stretches.
			gc.fill = GridBagConstraints.HORIZONTAL;
			gc.weightx = 1;
			add(c, gc);
		}
	}

	class MapPanel extends Form {
		final EditPanel editPanel = EditPanel.this;
		JTextField _nameField = new JTextField(8);
		JTextField _mapWidthField = new JTextField(6);
		JTextField _mapHeightField = new JTextField(6);
		JComboBox _defaultFloorTexCombo = new JComboBox(TextureManager.getTexnames());
		JComboBox _defaultCeilingTexCombo = new JComboBox(TextureManager.getTexnames());
		JComboBox _defaultWallTexCombo = new JComboBox(TextureManager.getTexnames());

		MapPanel() {
			super("Map");
			addRow("Name", _nameField);
			addRow("Width", _mapWidthField);
			addRow("Height", _mapHeightField);
			addRow("Floor Tex", _defaultFloorTexCombo);
			addRow("Ceiling Tex", _defaultCeilingTexCombo);
			addRow("Wall Tex", _defaultWallTexCombo);
			// The name follows each key event rather than waiting for Enter. The other fields
			// apply only on Enter or when a combo selection changes.
			_nameField.addKeyListener(new MapNameKeyListener(this));
			MapPanelAction action = new MapPanelAction(this);
			_mapWidthField.addActionListener(action);
			_mapHeightField.addActionListener(action);
			_defaultFloorTexCombo.addActionListener(action);
			_defaultCeilingTexCombo.addActionListener(action);
			_defaultWallTexCombo.addActionListener(action);
		}

		/**
		 * Runs only from mapChanged while _isSettingElement is true. This matters because setting
		 * a combo's selected index can fire an action event to MapPanelAction.
		 */
		void setMap() {
			_nameField.setText(_map.name);
			mapSizeChanged();
			_defaultFloorTexCombo.setSelectedIndex(_map.getDefaultTex(Map.DEF_FLOOR_TEX));
			_defaultCeilingTexCombo.setSelectedIndex(_map.getDefaultTex(Map.DEF_CEILING_TEX));
			_defaultWallTexCombo.setSelectedIndex(_map.getDefaultTex(Map.DEF_WALL_TEX));
		}

		/**
		 * Also called on its own through EditPanel.mapSizeChanged, so a size change refreshes
		 * these two fields even while another card is showing.
		 */
		void mapSizeChanged() {
			_mapWidthField.setText("" + _map.getMapSize().width);
			_mapHeightField.setText("" + _map.getMapSize().height);
		}
	}

	class SectorPanel extends Form {
		final EditPanel editPanel = EditPanel.this;
		/**
		 * The sector last passed to setSector. Edits still reach every selected sector through
		 * UpdateAction, not just this one.
		 */
		Map.Sector _sect = null;
		JTextField _floorField = new JTextField(6);
		JTextField _ceilField = new JTextField(6);
		JComboBox _floorTexCombo = new JComboBox(TextureManager.getTexnames());
		JComboBox _ceilTexCombo = new JComboBox(TextureManager.getTexnames());
		UpdateAction _update = new UpdateAction();
		SpecialPanel _specialPanel = new SpecialPanel();

		/**
		 * Applies one change to every selected sector; the states are those of
		 * SectorUpdateElementAction.
		 */
		class UpdateAction {
			int _state;
			int _value;
			private SectorUpdateElementAction _action = new SectorUpdateElementAction(this);

			/**
			 * The action object was built around this UpdateAction, so the state and value are
			 * stored before the map runs it over the selection. Listeners are then notified once,
			 * after all selected sectors have changed.
			 */
			void updateSects(int state, int value) {
				_state = state;
				_value = value;
				_map.doSelectionActions(_action);
				_map.notifyListenersFromCachedClip();
			}
		}

		/**
		 * The sector's optional special. The check box turns it on or off, and the nine widgets in
		 * _parts edit its fields, all sharing one SectorSpecialAction.
		 */
		class SpecialPanel extends Form {
			final SectorPanel sectorPanel = SectorPanel.this;
			JCheckBox _specialCheck = new JCheckBox("Special");
			JComboBox _specialCombo = new JComboBox(Map.SectSpecial.names);
			JComboBox _soundCombo = new JComboBox(Map.SectSpecial.sndNames);
			JTextField _tagField = new JTextField(4);
			JTextField _travelField = new JTextField(4);
			JTextField _speedField = new JTextField(4);
			JTextField _damageField = new JTextField(4);
			JTextField _iterField = new JTextField(4);
			JTextField _delayField = new JTextField(4);
			JCheckBox _startCheck = new JCheckBox("Start Extended");
			Map.SectSpecial a_spec = null;
			SectorSpecialElementAction theAction = new SectorSpecialElementAction(this);
			/**
			 * Kept in the same order as the constructor's labels array. All entries are enabled or
			 * disabled together by setSpecial.
			 */
			private JComponent[] _parts = { _specialCombo, _soundCombo, _tagField, _travelField,
					_speedField, _damageField, _iterField, _delayField, _startCheck };

			SpecialPanel() {
				super("Special");
				addRow(null, _specialCheck);
				// One label per entry of _parts. The trailing null makes the start check span both
				// columns.
				String[] labels = { "Type", "Sound", "Tag", "Travel", "Speed", "Damage", "Iterations", "Delay", null };
				SectorSpecialAction action = new SectorSpecialAction(this);
				_specialCheck.addActionListener(action);
				for (int i = 0; i < _parts.length; i++) {
					addRow(labels[i], _parts[i]);
					// addActionListener is declared on each widget class rather than on
					// JComponent, so each part is cast to its own type. The final branch takes the
					// one remaining check box, _startCheck.
					if (_parts[i] instanceof JComboBox)
						((JComboBox) _parts[i]).addActionListener(action);
					else if (_parts[i] instanceof JTextField)
						((JTextField) _parts[i]).addActionListener(action);
					else
						((JCheckBox) _parts[i]).addActionListener(action);
				}
			}

			void setSpecial(Map.SectSpecial s) {
				// The special check itself stays enabled, so a sector without a special can be
				// given one; only the fields are disabled.
				_specialCheck.setSelected(s != null);
				for (int i = 0; i < _parts.length; i++)
					_parts[i].setEnabled(s != null);
				// With no special, the fields keep whatever values they last showed, but they stay
				// disabled.
				if (s == null)
					return;
				_specialCombo.setSelectedIndex(s._type);
				_soundCombo.setSelectedIndex(s._sound);
				_tagField.setText("" + s._tag);
				_travelField.setText("" + s._travel);
				_speedField.setText("" + s._speed);
				_damageField.setText("" + s._damage);
				_iterField.setText("" + s._iterations);
				_delayField.setText("" + s._delay);
				_startCheck.setSelected(s._startExtended);
			}
		}

		SectorPanel() {
			super("Sector");
			addRow("Floor", _floorField);
			addRow("Ceiling", _ceilField);
			addRow("Floor Tex", _floorTexCombo);
			addRow("Ceiling Tex", _ceilTexCombo);
			addRow(null, _specialPanel);
			SectorFieldAction action = new SectorFieldAction(this);
			_floorField.addActionListener(action);
			_ceilField.addActionListener(action);
			_floorTexCombo.addActionListener(action);
			_ceilTexCombo.addActionListener(action);
		}

		/**
		 * s must be non-null. The special subform is refreshed last from the sector's _special,
		 * which may be null.
		 */
		void setSector(Map.Sector s) {
			_sect = s;
			_floorField.setText("" + s.getFloorHeight());
			_ceilField.setText("" + s.getCeilingHeight());
			_floorTexCombo.setSelectedIndex(s.getTexIndex(Map.Sector.FLOOR_TEX));
			_ceilTexCombo.setSelectedIndex(s.getTexIndex(Map.Sector.CEILING_TEX));
			_specialPanel.setSpecial(s._special);
		}
	}

	class LinePanel extends Form {
		final EditPanel editPanel = EditPanel.this;
		/**
		 * The line last shown. SpecialPanel.setLine reads it directly.
		 */
		Map.Line _line = null;
		JTabbedPane _lineTabbed = new JTabbedPane();
		/**
		 * Index 0 is the front side and 1 the back, matching the tab order and the line_sides
		 * indices used in setLine.
		 */
		SidePanel[] _sidePanels = { new SidePanel(), new SidePanel() };
		SpecialPanel _specialPanel = new SpecialPanel();

		/**
		 * The textures of one side of the line; a side the line lacks shows disabled.
		 */
		class SidePanel extends Form {
			final LinePanel linePanel = LinePanel.this;
			/**
			 * Indexed like Map.Side's textures, so combo i shows s.getTexture(i).
			 */
			JComboBox[] _texCombos = new JComboBox[3];
			UpdateAction _update = new UpdateAction();

			/**
			 * Applies one texture combo to the side on the selected tab of every selected line.
			 */
			class UpdateAction {
				final SidePanel sidePanel = SidePanel.this;
				int _state;
				private SidePanelElementAction _action = new SidePanelElementAction(this);

				/**
				 * The action was built around this UpdateAction, so the combo's state is stored
				 * before the map runs it over the selection.
				 */
				void updateLines(int state) {
					_state = state;
					_map.doSelectionActions(_action);
				}
			}

			SidePanel() {
				// No titled border, since the tab above already names the side.
				super(null);
				String[] labels = { "Upper", "Main", "Lower" }; // UPPER_INDEX, MAIN_INDEX, LOWER_INDEX
				SidePanelTexAction action = new SidePanelTexAction(this);
				for (int i = 0; i < 3; i++) {
					_texCombos[i] = new JComboBox(TextureManager.getTexnames());
					_texCombos[i].addActionListener(action);
					addRow(labels[i], _texCombos[i]);
				}
			}

			/**
			 * A missing side (null) disables all three combos and selects index 0 in each, so a
			 * line without that side never shows a previous line's textures.
			 */
			void setSide(Map.Side s) {
				for (int i = 0; i < 3; i++) {
					_texCombos[i].setEnabled(s != null);
					_texCombos[i].setSelectedIndex(s == null ? 0 : s.getTexture(i));
				}
			}
		}

		class SpecialPanel extends Form {
			final LinePanel linePanel = LinePanel.this;
			JCheckBox _specialCheck = new JCheckBox("Special");
			JTextField _targetField = new JTextField(4);
			/**
			 * One check box per trigger flag name, where check i stands for bit i of the line's
			 * trigger_flags.
			 */
			JCheckBox[] _checks = new JCheckBox[Map.Line.trigger_flagnames.length];
			Map.Line a_line = null;
			LineSpecialElementAction theAction = new LineSpecialElementAction(this);

			SpecialPanel() {
				super("Special");
				LineSpecialAction action = new LineSpecialAction(this);
				addRow(null, _specialCheck);
				addRow("Script", _targetField);
				_specialCheck.addActionListener(action);
				_targetField.addActionListener(action);
				for (int i = 0; i < _checks.length; i++) {
					_checks[i] = new JCheckBox(Map.Line.trigger_flagnames[i]);
					_checks[i].addActionListener(action);
					addRow(null, _checks[i]);
				}
			}

			/**
			 * Reads the outer _line, so LinePanel.setLine must store the line before calling this.
			 * Without a script, the field is disabled and empty. Flags are decoded bit by bit, so
			 * trigger_flags 5 (binary 101) selects checks 0 and 2 only.
			 */
			void setLine() {
				_specialCheck.setSelected(_line._script != null);
				_targetField.setEnabled(_line._script != null);
				_targetField.setText(_line._script == null ? "" : "" + _line._script.num);
				for (int i = 0; i < _checks.length; i++)
					_checks[i].setSelected((_line.trigger_flags & (1 << i)) != 0);
			}
		}

		LinePanel() {
			super("Line");
			_lineTabbed.addTab("Front", _sidePanels[0]);
			_lineTabbed.addTab("Back", _sidePanels[1]);
			_lineTabbed.addChangeListener(new LineSideTabListener(this));
			addRow(null, _lineTabbed);
			addRow(null, _specialPanel);
		}

		/**
		 * Each side panel is filled from its own side, which may be null. The tab comes from the
		 * map's preferredLineSide, so the side last chosen stays selected as the selection moves
		 * from line to line.
		 */
		void setLine(Map.Line l) {
			_line = l;
			_sidePanels[0].setSide(l.line_sides[0]);
			_sidePanels[1].setSide(l.line_sides[1]);
			_lineTabbed.setSelectedIndex(_map.preferredLineSide);
			_specialPanel.setLine();
		}
	}

	class LightPanel extends Form {
		final EditPanel editPanel = EditPanel.this;
		Map.LightSource _light = null;
		/**
		 * Three channel sliders, where indices 0, 1 and 2 of setValueAt are red, green and blue.
		 */
		MultiSlider _multiSlider = new MultiSlider(3, new String[] { "Red", "Green", "Blue" },
				new int[] { 255, 255, 255 }, new int[] { 255, 255, 255 },
				new boolean[] { true, true, true }, new boolean[] { true, true, true });
		LightSliderListener _multiSliderListener = new LightSliderListener(this);
		JButton _colorButton = new JButton("Color...");
		JTextField _intensityField = new JTextField(6);
		UpdateAction _update = new UpdateAction();

		/**
		 * Applies one change to every selected light; the states are those of
		 * LightUpdateElementAction.
		 */
		class UpdateAction {
			int _state;
			int[] _args = new int[3];
			private LightUpdateElementAction _action = new LightUpdateElementAction(this);

			/**
			 * Stores the change before the map runs the light action over the selection. It then
			 * notifies listeners with the bounds of the light shown in this panel only.
			 */
			void updateLights(int state, int a0, int a1, int a2) {
				_state = state;
				_args[0] = a0;
				_args[1] = a1;
				_args[2] = a2;
				_map.doSelectionActions(_action);
				_map.notifyListeners(_light.getBounds(0));
			}
		}

		LightPanel() {
			super("Light");
			addRow(null, _multiSlider);
			addRow(null, _colorButton);
			addRow("Intensity", _intensityField);
			_multiSlider.addListener(_multiSliderListener);
			_colorButton.addActionListener(new LightColorAction(this));
			_intensityField.addActionListener(new LightIntensityAction(this));
		}

		/**
		 * l.r, l.g and l.b must each lie in 0 to 255, or the Color constructors throw.
		 */
		void setLight(Map.LightSource l) {
			_light = l;
			_multiSlider.setValueAt(0, l.r);
			_multiSlider.setValueAt(1, l.g);
			_multiSlider.setValueAt(2, l.b);
			_colorButton.setBackground(new Color(l.r, l.g, l.b));
			// Inverts each channel so the text contrasts with the background. For r = 100, ~100 &
			// 0xff is 155, so a light of 100, 255, 255 gets text 155, 0, 0.
			_colorButton.setForeground(new Color(~l.r & 0xff, ~l.g & 0xff, ~l.b & 0xff));
			_intensityField.setText("" + l.intensity);
		}
	}

	/**
	 * Placing the form at NORTH of a BorderLayout keeps it at its preferred height at the top of
	 * the card, instead of stretching it over the card's full height.
	 */
	private void addCard(JPanel panel, String name) {
		JPanel card = new JPanel(new BorderLayout());
		card.add(panel, BorderLayout.NORTH);
		add(card, name);
	}

	/**
	 * The cards must be added before setMap, because setMap calls mapChanged, which fills a form
	 * and shows its card.
	 */
	public EditPanel(Map map) {
		setLayout(_cards);
		addCard(_mapPanel, "Map");
		addCard(_sectorPanel, "Sector");
		addCard(_linePanel, "Line");
		addCard(_lightPanel, "Light");
		setMap(map);
	}

	/**
	 * Leaves the old map's listeners, as View2d.setMap does, and shows the new map.
	 */
	public void setMap(Map map) {
		if (_map != null)
			_map.listeners.removeElement(this);
		_map = map;
		// A null map throws here. From now on, the panel hears every change to the new map.
		_map.listeners.addElement(this);
		// Refreshes at once from the new map's current last selection.
		mapChanged(null);
	}

	/**
	 * The bounds are not used: any change re-reads the last selection and refills its whole form.
	 */
	public void mapChanged(Rectangle bounds) {
		Map.Element e = _map.getLastSelection();
		// Set before any form is filled, because filling a combo can fire the same listeners that
		// a user edit does.
		_isSettingElement = true;
		if (e instanceof Map.Sector) {
			_sectorPanel.setSector((Map.Sector) e);
			_cards.show(this, "Sector");
		} else if (e instanceof Map.Line) {
			_linePanel.setLine((Map.Line) e);
			_cards.show(this, "Line");
		} else if (e instanceof Map.LightSource) {
			_lightPanel.setLight((Map.LightSource) e);
			_cards.show(this, "Light");
		} else {
			_mapPanel.setMap();
			_cards.show(this, "Map");
		}
		_isSettingElement = false;
	}

	/**
	 * Transient changes leave the panel as it is.
	 */
	public void mapTransientChanged() {
	}

	public void mapSizeChanged() {
		// Only the size fields are refreshed; the rest of the shown form is untouched.
		_mapPanel.mapSizeChanged();
	}
}
