package com.renvanex.platform.executor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExecutorLoaderTest {
    @Test
    public void executorsFallBackToTheAppsClassesAndAMissingOneIsNotFound() throws Exception {
        assertEquals(UserExecutor.class, ExecutorLoader.findClass("com.renvanex.platform.executor.UserExecutor"));
        try {
            ExecutorLoader.findClass("com.renvanex.platform.executor.NoExecutor");
            // Reached only if the missing class was found; the catch below treats
            // ClassNotFoundException as the pass.
            throw new AssertionError();
        } catch (ClassNotFoundException expected) {
        }
    }
}
