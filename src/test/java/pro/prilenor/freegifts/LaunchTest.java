package pro.prilenor.freegifts;

import android.content.Intent;

import org.junit.Test;

import pro.prilenor.freegifts.ui.SliderFragment;

public class LaunchTest extends AppTest {
    @Test
    public void firstLaunchRegistersAndOpensIntro() {
        launch(new Intent(Intent.ACTION_MAIN));
        waitForScreen(SliderFragment.class);
    }
}
