/*
 * Builds a BK-tree over 64-bit hashes and answers "all values within a Hamming radius" queries.
 * Each child is keyed by its distance to its parent. Insert walks down along the edge equal to the
 * new value's distance until it finds a free slot. Query uses those edge keys to skip subtrees
 * that cannot hold a match. Instances come only from build, which inserts values in iteration
 * order.
 */
package com.ralvilia.app.engine.phash

import kotlin.math.abs

/**
 * BK-Tree：海明距离下的离散度量空间查询结构。
 *
 * 用于「给定一个 pHash，在所有 pHash 中找出与它汉明距离 ≤ t 的全部记录」，
 * 借助三角不等式剪枝，避免与全部值逐一比较。
 *
 * 注意它只解决「同一张图与其它图的距离」这一查询；分组仍需要用并查集把所有
 * 距离 ≤ t 的对连起来（由 [DuplicateGrouper] 负责），这样链式相似
 * （A~B 且 B~C 但 A 与 C 距离超出阈值）的情况下三者仍会合并成一组。
 */
class BKTree private constructor() {

    /**
     * Each distance key holds at most one child, so a second value at the same distance descends
     * into that child instead.
     */
    private class Node(val value: Long) {
        val children = HashMap<Int, Node>()
    }

    private var root: Node? = null

    private fun insert(value: Long) {
        var current = root
        if (current == null) {
            root = Node(value)
            return
        }
        while (true) {
            val distance = Hamming.distance(value, current!!.value)
            // Values equal to one already stored are dropped, so query reports each distinct value
            // at most once.
            if (distance == 0) return
            val next = current.children[distance]
            if (next == null) {
                current.children[distance] = Node(value)
                return
            }
            current = next
        }
    }

    /** 返回树中所有与 [target] 汉明距离 ≤ [radius] 的值(含 0 距离，即完全相同的指纹)。 */
    fun query(target: Long, radius: Int): List<Long> {
        val result = mutableListOf<Long>()
        // An empty tree returns an empty list without recursing.
        val node = root ?: return result
        queryRecursive(node, target, radius, result)
        return result
    }

    private fun queryRecursive(
        node: Node,
        target: Long,
        radius: Int,
        out: MutableList<Long>,
    ) {
        val distance = Hamming.distance(target, node.value)
        if (distance <= radius) out.add(node.value)
        for ((childDistance, child) in node.children) {
            // 三角不等式剪枝：若本结点→目标的距离 d 与本结点→某子结点的距离 childDistance
            // 相差超过 radius，则该子树内不可能有「离目标 ≤ radius」的值，直接跳过。
            if (abs(childDistance - distance) <= radius) {
                queryRecursive(child, target, radius, out)
            }
        }
    }

    companion object {
        fun build(values: Iterable<Long>): BKTree {
            val tree = BKTree()
            for (value in values) tree.insert(value)
            return tree
        }
    }
}
