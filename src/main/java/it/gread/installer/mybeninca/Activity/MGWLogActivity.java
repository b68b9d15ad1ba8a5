/*
 * Shows the activity_mgwlog layout and nothing else; no data is loaded or bound here.
 */
package it.gread.installer.mybeninca.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import mellebex.benincaInstaller.R;

public class MGWLogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mgwlog);
    }
}
