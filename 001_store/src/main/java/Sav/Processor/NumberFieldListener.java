/*
 * Hides the dialog when the field fires, then stores the typed line count; text that is not an
 * integer leaves the previous count unchanged.
 */
package Sav.Processor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// 行数输入框的事件监听器
class NumberFieldListener implements ActionListener {
  private final InputDialog owner;

  NumberFieldListener(InputDialog owner) {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent e) {
    owner.setVisible(false);
    try {
      owner.lines = Integer.parseInt(owner.input.getText());
    } catch (NumberFormatException ignored) {}
  }
}
