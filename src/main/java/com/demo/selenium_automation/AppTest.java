/*
 * JUnit 4 test with one assertion on a constant, so it always passes.
 */
package com.demo.selenium_automation;

import org.junit.Assert;
import org.junit.Test;

public class AppTest 
{
    @Test
    public void shouldAnswerWithTrue()
    {
        Assert.assertTrue( true );
    }
}
