package Sav.Processor;

import java.util.NoSuchElementException;

// Token迭代器
class Tokenizer {
  String text;
  int length;
  int tokenType = -1;
  int start, pos;
  int mode;

  Tokenizer(String in, int dataType) {
    text = in;
    mode = dataType;
    length = in.length();
  }

  int nextToken() {
    boolean debugFlag = TrieNode.debugFlag;
    if (pos == length) {
      throw new NoSuchElementException(
              unscramble("").concat(String.valueOf(pos)).concat(unscramble("")).concat(text));
    }
    tokenType = -1;
    start = pos;
    char ch = text.charAt(pos++);

    // 检查包装类型
    if (pos == 1) {
      if (ch == '$' && mode == PN.SPECIFIC) {
        tokenType = PN.SPECIFIC;
        return tokenType;
      }
      if (ch == '"' && mode == PN.STRING) {
        tokenType = PN.STRING;
        return tokenType;
      }
    }

    if (ch >= '\u0000' && ch <= '\u003f') {
      int len = length;

      for (tokenType = PN.ARITHMETICAL; pos < len; ++pos) {
        ch = text.charAt(pos);
        if (debugFlag) {
          return ch;
        }
        if (ch < '\u0000' || ch > '\u003f') {
          break;
        }
      }
      return tokenType;
    }
    if (ch >= '`' && ch <= '\u007f') {
      int len = length;

      for (tokenType = PN.NATURAL; pos < len; ++pos) {
        ch = text.charAt(pos);
        if (debugFlag)
          return ch;

        if (ch < '`' || ch > '\u007f')
          break;
      }

      return tokenType;
    }
    if (ch >= '@' && ch <= '_') {
      int len = length;

      for (tokenType = PN.CAPITAL; pos < len; ++pos) {
        ch = text.charAt(pos);
        if (debugFlag)
          return ch;

        if (ch < '@' || ch > '_')
          break;
      }

      return tokenType;
    }
    if (ch >= 'à' && ch <= 'ÿ') {
      int len = length;

      for (tokenType = PN.RUSSIAN_N; pos < len; ++pos) {
        ch = text.charAt(pos);

        if (debugFlag)
          return ch;

        if (ch < 'à' || ch > 'ÿ')
          break;
      }

      return tokenType;
    }
    if (ch >= 'À' && ch <= 'ß') {
      int len = length;

      for (tokenType = PN.RUSSIAN_C; pos < len; ++pos) {
        ch = text.charAt(pos);
        if (debugFlag)
          return ch;
        if (ch < 'À' || ch > 'ß')
          break;
      }

      return tokenType;
    }

    // 其余字符按编码宽度分类，连续的同类字符组成一个token
    if ((ch & 0xFFE0) == 0) {
      tokenType = PN.ARBITRARY1;
    } else if ((ch & 0xFC00) == 0) {
      tokenType = PN.ARBITRARY2;
    } else if ((ch & 0x8000) == 0) {
      tokenType = PN.ARBITRARY3;
    } else {
      tokenType = PN.ARBITRARY4;
    }

    while (pos < length) {
      ch = text.charAt(pos);
      if (debugFlag) {
        return ch;
      }
      if (ch >= ' ' && ch <= '\u007f' || ch >= 'À' && ch <= 'ÿ' && !debugFlag) {
        break;
      }
      int nextType;
      if ((ch & 0xFFE0) == 0) {
        nextType = PN.ARBITRARY1;
      } else if ((ch & 0xFC00) == 0) {
        nextType = PN.ARBITRARY2;
      } else if ((ch & 0x8000) == 0) {
        nextType = PN.ARBITRARY3;
      } else {
        nextType = PN.ARBITRARY4;
      }
      if (nextType != tokenType && !debugFlag) {
        break;
      }
      ++pos;
      if (debugFlag) {
        break;
      }
    }
    return tokenType;
  }

  boolean hasMore() {
    return pos < length;
  }

  Object next() {
    nextToken();
    return text.substring(start, pos);
  }

  public String toString() {
    if (pos == 0 && length == text.length()) {
      return text;
    }
    return text.substring(pos, length);
  }

  private static String unscramble(String in) {
    char[] ac = in.toCharArray();

    for (int k = 0, len = ac.length; k < len; k++) {
      ac[k] = (char) (ac[k] ^ (new int[] { 27, 111, 51, 117, 43 })[k % 5]);
    }

    return new String(ac);
  }
}
