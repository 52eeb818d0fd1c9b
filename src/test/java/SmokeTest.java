import static org.junit.Assert.*;
import org.junit.Test;
public class SmokeTest {
    @Test public void startShowsLogin() {
        HeadlessHost.startApp();
        assertTrue(HeadlessHost.current() instanceof LoginForm2);
    }
}
