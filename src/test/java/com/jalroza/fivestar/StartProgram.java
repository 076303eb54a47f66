package com.jalroza.fivestar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (not a test): starts the launcher activity against the API
 * stand-in and prints the texts of the first screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram extends AppTestCase {

    @Test
    public void start() throws Exception {
        System.out.println("API stand-in on 127.0.0.1:" + server.getPort());
        for (String text : texts(launch().getWindow().getDecorView())) {
            System.out.println(text);
        }
    }
}
