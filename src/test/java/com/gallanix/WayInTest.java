package com.gallanix;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.gallanix.progressreport124.R;

import org.junit.Test;

public class WayInTest extends AppTest {
    @Test
    public void instituteSignsInToItsDashboard() {
        MainActivity main = signIn(INSTITUTE, INSTITUTE_PASS, MainActivity.class);
        TextView students = main.findViewById(R.id.txt_total_student);
        await(() -> students.getText().length() > 0);
        assertEquals("2", students.getText().toString());
    }
}
