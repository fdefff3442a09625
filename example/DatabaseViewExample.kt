// Does the IDE's part: the project, the database view's tree and the events of the real actions.
import com.intellij.database.view.DataSourceNode
import com.intellij.database.view.DatabaseContextFun
import com.intellij.database.view.structure.DvForestAction.*
import com.intellij.database.view.structure.forest.DvFolder
import com.intellij.database.view.structure.forest.DvForestService
import com.intellij.ide.ui.newItemPopup.NewItemSimplePopupPanel
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import javax.swing.JPanel

/**
 * With no arguments the forest's root gets the data sources alpha, beta and gamma, and nodes keeps
 * them in that order.
 */
fun main(args: Array<String>) {
  val project = Project()
  val root = project.service<DvForestService>().forest.root
  val nodes = args.ifEmpty { arrayOf("alpha", "beta", "gamma") }.map { DataSourceNode(it) }
  root.roots.addAll(nodes)
  // The panel plays both the database tree and the popup's host: the popup is added to it as its
  // first child, which getComponent(0) below reads back.
  val tree = JPanel()

  // Prints each inner folder's name in brackets, then that folder's own content two spaces deeper,
  // and only after all inner folders the folder's data sources.
  fun printFolder(folder: DvFolder, indent: String) {
    for (inner in folder.innerFolders) {
      println("$indent[${inner.name}]")
      printFolder(inner, "$indent  ")
    }
    for (node in folder.roots) println(indent + node)
  }

  fun perform(action: AnAction, place: String, vararg selected: Any) {
    // This map is the whole data context, so any key not in it gives null.
    val data = mapOf("project" to project, DatabaseContextFun.DATABASE_TREE to tree, "contextComponent" to tree,
                     "selectedItems" to selected.toList())
    val e = AnActionEvent({ data[it] }, place, Presentation())
    action.update(e)
    val p = e.getPresentation()
    println("${action.javaClass.simpleName} ${selected.toList()}: visible=${p.isVisible()} enabled=${p.isEnabled()} text=${p.getText()}")
    // Only an enabled action is performed, as the host does after update.
    if (p.isEnabled()) action.actionPerformed(e)
  }

  perform(CreateNewFolder(), "DatabaseViewToolbar")
  val field = (tree.getComponent(0) as NewItemSimplePopupPanel).getTextField()
  println("Popup proposes ${field.text}; typed: Production")
  // The spaces are typed on purpose, since the name is stored trimmed, as the test checks.
  field.text = " Production "
  // Firing the field's action event is what Enter does, and it runs the popup's apply action.
  field.postActionEvent()
  printFolder(root, "  ")
  // With no arguments, the test's rules give beta, alpha, gamma at the root, then alpha inside
  // Production (the root's last inner folder), then alpha back at the root after gamma.
  for (action in listOf(ForestNodeShiftDownAction(), ForestNodeShiftRightAction(), ForestNodeShiftLeftAction())) {
    perform(action, "DatabaseView", nodes[0])
    printFolder(root, "  ")
  }
}
