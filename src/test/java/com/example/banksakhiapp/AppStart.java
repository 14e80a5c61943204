package com.example.banksakhiapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

/** The README's start command: MainActivity started as Android starts it, on the device and stand-in of AppTestBase. */
public class AppStart extends AppTestBase
{
    @Test
    public void start()
    {
        MainActivity main = launch(MainActivity.class);
        Intent next = shadowOf(main).getNextStartedActivity();
        System.out.println("Reached screen: " + (next == null ? "MainActivity (" + dialog() + ")" : next.getComponent().getShortClassName()));
    }
}
