/*
 * Composes the sign-in screen from four locally remembered text fields: email and password for
 * login, and a reset code and new password for a password reset that reuses the email field. Both
 * buttons pass trimmed input to the view model, whose shared loading flag and messages appear
 * through StatusArea. The screen keeps no result of its own, and moving on after login is left to
 * the onLoginSuccess callback handed to login.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.example.viewmodel.MarketplaceViewModel

@Composable
fun LoginScreen(viewModel: MarketplaceViewModel, onNavigateToRegister: () -> Unit, onLoginSuccess: () -> Unit) {
    // Plain remember, not rememberSaveable, so typed text is lost when the screen leaves
    // composition or the activity is recreated.
    var email by remember { mutableStateOf("") }
    var pass by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    var newPass by remember { mutableStateOf("") }
    val wide = Modifier.fillMaxWidth()
    Column(Modifier.fillMaxSize().safeDrawingPadding().padding(16.dp).verticalScroll(rememberScrollState())) {
        ScreenHeader("Sign in")
        StatusArea(viewModel)
        OutlinedTextField(email, { email = it }, wide, label = { Text("Email") }, singleLine = true)
        OutlinedTextField(
            pass, { pass = it }, wide, label = { Text("Password") }, singleLine = true,
            visualTransformation = PasswordVisualTransformation()
        )
        // The email is trimmed but the password is sent exactly as typed, so leading or trailing
        // spaces in it are kept.
        Button({ viewModel.login(email.trim(), pass, onLoginSuccess) }, wide) { Text("Login") }
        TextButton(onNavigateToRegister) { Text("Register") }
        // The reset uses the Email field above, so the address is typed only once.
        Text("Forgot password", style = MaterialTheme.typography.titleMedium)
        OutlinedTextField(code, { code = it }, wide, label = { Text("Reset code") }, singleLine = true)
        OutlinedTextField(
            newPass, { newPass = it }, wide, label = { Text("New password") }, singleLine = true,
            visualTransformation = PasswordVisualTransformation()
        )
        // The callback clears only the code and new-password fields and leaves the email in place;
        // whether and when it runs is decided by resetPassword.
        Button({ viewModel.resetPassword(email.trim(), code.trim(), newPass) { code = ""; newPass = "" } }, wide) {
            Text("Reset password")
        }
    }
}
