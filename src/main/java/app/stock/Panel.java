package app.stock;

import java.util.Vector;

// 面板：保存位置、尺寸、状态及子元素
public final class Panel {
	// 添加子元素
	final void addChild(final ScrollState child) {
		this.children.addElement(child);
	}
	// 坐标位置等信息
	public int posX;
	public int posY;
	public int width;
	public int height;

	// 面板是否可用
	public boolean enabled;

	// 面板是否显示
	public boolean visible;

	// 面板所选的项目索引
	public int selectedIndex;

	// 面板的另一个选择索引(selectedIndex 之外)
	public int index;

	// 为 true 时按 index 取选中项, 否则按 selectedIndex
	public boolean useIndex;

	// 集合
	Vector children = new Vector();
}
