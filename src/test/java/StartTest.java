import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest
{
	@Test
	public void startReachesTheTownMap() throws Exception
	{
		Phone.start();
		Phone.waitFor( IntroCanvas.class, 10000 );
		Phone.press( Phone.SELECT );
		Phone.waitFor( SplashScreen.class, 5000 );
		Phone.press( Phone.SELECT );
		Phone.waitFor( NoticeBoard.class, 10000 );
		Phone.press( Phone.BACK );
		Phone.waitFor( MapCanvas.class, 10000 );
	}
}
