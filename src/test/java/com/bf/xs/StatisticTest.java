package com.bf.xs;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatisticTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void renamesOnlyTheLogFiles() throws Exception {
        // One file to rename, one of another type, and one already renamed that must not be
        // renamed twice.
        for (String name : new String[] {"a.log", "b.txt", "c.logAlready"}) {
            FileWriter w = new FileWriter(new File(dir.getRoot(), name));
            w.write("line\n");
            w.close();
        }
        Statistic.sendLogToUMENG(dir.getRoot().getPath() + "/");
        String[] names = dir.getRoot().list();
        Arrays.sort(names);
        // Only names ending in ".log" gain the suffix.
        assertArrayEquals(new String[] {"a.logAlready", "b.txt", "c.logAlready"}, names);
    }
}
