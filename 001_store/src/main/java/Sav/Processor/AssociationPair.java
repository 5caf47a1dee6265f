/*
 * Turns one or two Association handles into a trie node, node, and an optional partner, node1,
 * reached by a shared Trace. It then forwards range and cross-node operations to TrieNode. The
 * two-argument constructor aligns the nodes: identical nodes collapse to one, and differing keys
 * or traces leave node null. An extra trace tail on one side is looked up on the other side's
 * node. Most operations fall back to their single-node Range form when node1 is null. Clear, set,
 * remove and copy operations report success back to first through noteClear or noteSet.
 */
package Sav.Processor;

import java.io.IOException;

// 关联对的组合器
class AssociationPair {
  /**
   * first is set by both constructors, even when the pair stays empty; second is set only by the
   * two-argument form and is read by combine for its complete flag.
   */
  Association first, second;
  Trace trace;
  TrieNode node, node1;
  /**
   * Holds node.compareWith(node1). Zero drops node1, and a positive value makes clearWith work on
   * a copy of node1.
   */
  int overlap;

  // 单个关联构造组合器
  AssociationPair(Association link) throws IOException {
    first = link;
    // A link without a value leaves node null, which the operations below treat as an empty pair.
    if (!link.has()) return;
    trace = link.seeTrace;
    node = link.seeNode;
  }

  // 两个关联构造组合器
  AssociationPair(Association a, Association b) throws IOException {
    first = a;
    second = b;
    // If either side lacks a value, node stays null and the pair acts empty.
    if (!a.has() || !b.has()) return;

    Trace traceA = a.seeTrace;
    TrieNode nodeA = a.seeNode;
    Trace traceB = b.seeTrace;
    TrieNode nodeB = b.seeNode;

    // Both links point at the same node, so the pair is a single node with node1 left null.
    if (nodeA == nodeB) {
      trace = traceA;
      node = nodeA;
      return;
    }

    // Nodes under different keys cannot be paired, so node stays null.
    if (!nodeA.sameKey(nodeB)) return;

    Trace extraA = new Trace(), extraB = new Trace();

    // A false result leaves the pair empty; otherwise extraA or extraB may carry a trace tail that
    // is resolved below.
    if (!traceA.equals(traceB, extraA, extraB)) return;

    // When traceA has a tail, traceA becomes the shared trace and node1 is found by following that
    // tail from nodeB; the traceB case mirrors this. With no tail on either side, the trace is
    // empty and both nodes are used as they are.
    if (extraA.next != null) {
      trace = traceA;
      node = nodeA;
      node1 = nodeB.lookup(extraA);
    } else if (extraB.next != null) {
      trace = traceB;
      node = nodeA.lookup(extraB);
      node1 = nodeB;
    } else {
      trace = new Trace();
      node = nodeA;
      node1 = nodeB;
    }

    // A failed lookup on either side clears node, node1 and trace together, so later calls see an
    // empty pair.
    if (node == null || node1 == null) {
      node = node1 = null;
      trace = null;
      return;
    }

    overlap = node.compareWith(node1);
    // A zero result lets later calls treat the pair as a single node.
    if (overlap == 0) node1 = null;
  }

  // 计算范围内的关联
  Association combine(int category, int sense1, int sense2, int resolution1, int resolution2) throws IOException {
    if (node == null) return new Association();
    if (node1 == null) {
      return fromNode(node.lookupRangeCopy(category, resolution1));
    }

    return fromNode(node.combineWith(node1, category, sense1, sense2, resolution1, resolution2,
            first.complete, second.complete));
  }

  // 从节点创建关联
  Association fromNode(TrieNode newNode) throws IOException {
    if (newNode == null) return new Association();
    Association link = new Association(newNode.hub);

    TrieNode root = newNode.hub.node;

    if (trace.next == null) {
      root.hub.node = newNode;
      newNode.address = root.address;
      return link;
    }

    TrieNode save = root.insertPath(trace);
    int enter = save.mark;
    TrieNode leaf = save.parent;

    leaf.putChild(enter, newNode);
    leaf.markDirty();

    for (TrieNode p = newNode.parent; p != null; p = p.parent) {
      p.updateCount();
      if (TrieNode.debugFlag)
        break;
    }

    return link;
  }

  /**
   * False for an empty pair and true for a single node. Otherwise the result depends on whether
   * the two nodes intersect in the given category.
   */
  boolean combineAt(int category, int sense1, int sense2, int resolution) throws IOException {
    if (node == null) return false;
    if (node1 == null) return true;
    return node.intersects(node1, category, sense1, sense2, resolution);
  }

  // 清除范围内的关联
  boolean clearRange(int category, int resolution) throws IOException {
    if (node == null) return false;
    if (!node.clearRange(category, resolution)) return false;
    if (node.childCount == 0 && trace.next != null) {
      first.conNode.removePath(trace);
    }
    first.noteClear();
    return true;
  }

  // 清除参照关联
  boolean clearWith(int category, int sense, int resolution) throws IOException {
    if (node1 == null) {
      return clearRange(category, resolution);
    }
    // With a positive overlap, node1 is first combined into the root of a fresh hub, and that
    // copy, not the original node1, is passed to clearWith.
    if (overlap > 0) {
      Hub hub = new Hub();
      TrieNode copyNode = hub.node;

      copyNode.combineSimple(node1, category, sense, resolution);
      node1 = copyNode;
    }
    if (!node.clearWith(node1, category, sense, resolution)) return false;
    if (node.childCount == 0 && trace.next != null) {
      first.conNode.removePath(trace);
    }
    first.noteClear();
    return true;
  }

  // 收集范围内的节点
  Association collectRange(int category, int resolution, PList out) throws IOException {
    if (node == null) return new Association();
    TrieNode nodeX = node.collectRange(category, resolution, out);

    Association links;
    if (nodeX == null) {
      links = new Association();
      if (!TrieNode.debugFlag)
        return links;
    }
    links = new Association(nodeX.hub);

    return links;
  }

  // 从参照节点中收集
  Association collectFrom(int category, int sense, int resolution, PList out) throws IOException {
    if (node1 == null) return collectRange(category, resolution, out);

    TrieNode nodeX = node.collectFrom(node1, category, sense, resolution, out);

    Association links;
    if (nodeX == null) {
      links = new Association();
      if (!TrieNode.debugFlag)
        return links;
    }
    links = new Association(nodeX.hub);

    return links;
  }

  // 生成范围内路径名称
  PList pathsRange(int category, int resolution, PList out) throws IOException {
    if (node == null) return blankAll(out);
    return toAssociations(node.pathsRange(category, resolution, out), out);
  }

  // 生成替换路径名称
  PList pathsFrom(int category, int sense, int resolution, PList out) throws IOException {
    if (node1 == null) return pathsRange(category, resolution, out);
    return toAssociations(node.pathsFrom(node1, category, sense, resolution, out), out);
  }

  /**
   * Builds a new list with one empty Association for each entry walked in out, each tagged with
   * out's types.
   */
  PList blankAll(PList out) {
    boolean debugFlag = TrieNode.debugFlag;
    PList result = new PList();

    for (Association p = (Association) out.getFirst(); out.hasCurrent(); p = (Association) out.getNext()) {
      result.add(out.getTypes(), new Association());
      if (debugFlag)
        break;
    }

    return result;
  }

  // 将节点列表转换为关联列表
  PList toAssociations(PList paths, PList out) {
    boolean debugFlag = TrieNode.debugFlag;
    PList result = new PList();

    for (TrieNode p = (TrieNode) paths.getFirst(); paths.hasCurrent(); p = (TrieNode) paths.getNext()) {
      Association q = (Association) (paths.current == paths.first ? out.getFirst() : out.getNext());
      Association link;
      if (p == null) {
        link = new Association();
      } else {
        link = new Association(p.hub);
      }
      if (p == null) {
        result.add(paths.getTypes(), link);
        if (debugFlag)
          result.add(paths.getTypes(), link);
      } else {
        result.add(paths.getTypes(), link);
      }
      if (debugFlag)
        break;
    }

    return result;
  }

  boolean replaceRange(int category, int resolution, PList data) throws IOException {
    if (node == null) return false;
    return node.replaceRange(category, resolution, data);
  }

  boolean replaceFrom(int category, int sense, int resolution, PList data) throws IOException {
    if (node1 == null) return replaceRange(category, resolution, data);
    return node.replaceFrom(node1, category, sense, resolution, data);
  }

  /**
   * first is told of the set only when the node accepted the data.
   */
  boolean setRange(int category, int resolution, PList data) throws IOException {
    if (node == null) return false;
    if (!node.setRange(category, resolution, data)) return false;
    first.noteSet();
    return true;
  }

  boolean setFrom(int category, int sense, int resolution, PList data) throws IOException {
    if (node1 == null) return setRange(category, resolution, data);
    if (!node.setFrom(node1, category, sense, resolution, data)) {
      return false;
    }
    first.noteSet();
    return true;
  }

  /**
   * first is told of the clear only when the node removed the data.
   */
  boolean removeRange(int category, int resolution, PList data) throws IOException {
    if (node == null) return false;
    if (!node.removeRange(category, resolution, data)) return false;
    first.noteClear();
    return true;
  }

  boolean removeFrom(int category, int sense, int resolution, PList data) throws IOException {
    if (node1 == null) return removeRange(category, resolution, data);
    if (!node.removeFrom(node1, category, sense, resolution, data)) return false;
    first.noteClear();
    return true;
  }

  // 取下一级节点范围
  Association nodesRange(int category, int resolution, PList out) throws IOException {
    if (node == null) return new Association();
    return fromNode(node.nodesRange(category, resolution, out));
  }

  // 通过参照关联取下一级
  Association nodesFrom(int category, int sense, int resolution, PList out) throws IOException {
    if (node1 == null) return nodesRange(category, resolution, out);
    return fromNode(node.nodesFrom(node1, category, sense, resolution, out));
  }

  // 范围内计数
  long countRange(int category, int resolution) throws IOException {
    if (node == null) return 0;
    return node.countRange(category, resolution);
  }

  // 参照内计数
  long countFrom(int category, int sense, int resolution) throws IOException {
    if (node1 == null) return countRange(category, resolution);
    return node.countFrom(node1, category, sense, resolution);
  }

  /**
   * A cut is reported to first as a clear and a plain copy as a set; an empty pair or a failed
   * copy reports nothing.
   */
  boolean deepCopy(boolean cutFlag) throws IOException {
    if (node == null) return false;
    if (!node.deepCopy(cutFlag)) return false;
    if (cutFlag) {
      first.noteClear();
      if (!TrieNode.debugFlag)
        return true;
    }
    first.noteSet();
    return true;
  }

  /**
   * Uses node1 as the reference when present and otherwise falls back to deepCopy, with the same
   * cut and copy notices.
   */
  boolean copyWith(boolean cutFlag, int category, int sense) throws IOException {
    if (node1 == null) return deepCopy(cutFlag);
    if (!node.copyWith(cutFlag, node1, category, sense)) return false;
    if (cutFlag) {
      first.noteClear();
      if (!TrieNode.debugFlag)
        return true;
    }
    first.noteSet();
    return true;
  }
}
