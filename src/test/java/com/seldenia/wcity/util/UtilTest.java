package com.seldenia.wcity.util;

import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

public class UtilTest {

    @Test
    public void randomSpreadsOverTheWholeRange() {
        Util.m_rand = new Random(7);
        int[] counts = new int[10];
        for (int i = 0; i < 1000; i++) {
            int n = Util.random(1, 10);
            assertTrue(String.valueOf(n), n >= 1 && n <= 10);
            counts[n - 1]++;
        }
        for (int count : counts) {
            assertTrue(String.valueOf(count), count > 50 && count < 150);
        }
    }
}
