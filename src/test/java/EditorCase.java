import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/** A test on a fresh editor, closed after each test. */
abstract class EditorCase {
	EditorFixture f;

	@BeforeEach
	void start() {
		f = new EditorFixture();
	}

	@AfterEach
	void stop() {
		f.close();
	}

	Map.Sector sector(int i) {
		return (Map.Sector) f.map().sectors.get(i);
	}
}
