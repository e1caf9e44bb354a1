/*
 * Lists each user in adminUsers with a delete button and three buttons that pass a new role to
 * adminUpdateUserRole. It first asks the view model to load users when the screen enters
 * composition. Rows redraw whenever adminUsers emits, so changes show once the view model
 * publishes the new list.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.viewmodel.MarketplaceViewModel

@Composable
fun AdminManageUsersScreen(viewModel: MarketplaceViewModel, onBack: () -> Unit) {
    val users by viewModel.adminUsers.collectAsState()
    // Keyed on Unit, so the load runs once per entry into composition rather than on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.adminLoadUsers() }
    Column(Modifier.fillMaxSize().safeDrawingPadding().padding(16.dp)) {
        // Kept outside the list, so scrolling never disposes StatusArea (which clears the messages).
        ScreenHeader("Manage users", onBack)
        StatusArea(viewModel)
        LazyColumn {
            // With no users, only this placeholder row shows.
            if (users.isEmpty()) item { Text("No users") }
            // Keys must be unique within the list; Compose throws if two users share an id.
            items(users, key = { it.id }) { u ->
                // The tag lets a test pick this user's buttons, whose labels repeat on every row.
                Column(Modifier.fillMaxWidth().testTag(u.email).padding(vertical = 8.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The weight gives the name all the width the Delete button leaves, which
                        // pushes Delete to the row's end.
                        Text(u.fullname, style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                        // The delete request goes out on the first tap; nothing here asks to
                        // confirm.
                        TextButton({ viewModel.adminDeleteUser(u.id) }) { Text("Delete") }
                    }
                    Text(u.email)
                    Text("Role: ${u.role}")
                    // A role other than these three leaves all three buttons enabled.
                    Row {
                        // The current role is disabled, as setting it again changes nothing.
                        listOf("user", "vendor", "admin").forEach { r ->
                            TextButton({ viewModel.adminUpdateUserRole(u.id, r) }, enabled = u.role != r) { Text(r) }
                        }
                    }
                    HorizontalDivider()
                }
            }
        }
    }
}
