package ezsign;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends AppTest {
  @Test
  public void registeredModuleAnswers() {
    assertEquals("enabled", call("getNfcState").value);
  }
}
